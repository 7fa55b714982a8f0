package com.cyroto.bestislamicringtones;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
    static final AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // Both the inflation and the builder use this themed context, so the content and the
        // dialog frame share one style.
        ContextThemeWrapper themed = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(themed, R.layout.about_dialog, null);

        TextView appVersion = (TextView) view.findViewById(R.id.app_version);
        if (appVersion != null) {
            String versionName = getAppVersion(context);
            // The text goes through Html.fromHtml, so markup in the format resource renders; if
            // the version lookup fails, an empty string is inserted.
            Spanned versionText = Html.fromHtml(context.getString(R.string.about_dialog_app_version, versionName));
            appVersion.setText(versionText);
        }

        TextView developer = (TextView) view.findViewById(R.id.app_developer);
        if (developer != null) {
            // The bold tags only take effect because the string passes through Html.fromHtml; the
            // view is then made visible whatever its layout default.
            String devText = context.getString(R.string.about_dialog_developed_by, "<b>Sample Developer</b>");
            Spanned spanned = Html.fromHtml(devText);
            developer.setText(spanned);
            developer.setVisibility(View.VISIBLE);
        }

        TextView buildVersion = (TextView) view.findViewById(R.id.build_version);
        if (buildVersion != null) {
            String buildText = context.getString(R.string.about_dialog_build_version, "4.6.2/336");
            buildVersion.setText(buildText);
        }

        TextView copyright = (TextView) view.findViewById(R.id.copyright);
        if (copyright != null) {
            String copyrightText = context.getString(R.string.about_dialog_copyright, "2016");
            copyright.setText(copyrightText);
        }

        View separator = view.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }

        // GONE rather than INVISIBLE, so these hidden views also give up their layout space
        // instead of leaving gaps.
        View about = view.findViewById(R.id.about_andromo);
        if (about != null) {
            about.setVisibility(View.GONE);
        }

        View link = view.findViewById(R.id.andromo_logo);
        if (link != null) {
            link.setVisibility(View.GONE);
        }

        View banner = view.findViewById(R.id.andromo_banner);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }

        TextView customText = (TextView) view.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }

        Analytics.isEnabled();

        View analyticsNotice = view.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        // The button has a null listener, so clicking it only closes the dialog; showing the
        // dialog is left to the caller.
        return new AlertDialog.Builder(themed)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(17039370, null)
                .setIcon(R.drawable.ic_launcher_icon)
                .create();
    }

    /**
     * A NameNotFoundException is swallowed, so the method returns an empty string instead of
     * throwing.
     */
    private static String getAppVersion(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            versionName = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
}
