package com.cyroto.bestislamicringtones;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher
{
	/**
	 * Starts the given Intent from the given Activity through ActivityHooks.
	 * 
	 * @param parentActivity
	 *            The Activity to start the Intent from.
	 * @param intent
	 *            The Intent to start.
	 */
	public static void launchIntent(Activity parentActivity, Intent intent)
	{
		// Clear runs before schedule, and the scheduled task holds both the parent activity and
		// the intent.
		ActivityHooks.clear();
		ActivityHooks.schedule(parentActivity, new LaunchIntentTask(parentActivity, intent));
	}
	
	/**
	 * Load an activity by class name, or call runIntent on a non-Activity class of that name.
	 * 
	 * @param parentActivity
	 *            The Activity to call startActivity on.
	 * @param activityName
	 *            The class name, relative to the package, of the class to start.
	 * @param activityLabel
	 *            The label used in the error message.
	 */
	public static void launchActivityByName(Activity parentActivity, String activityName, String activityLabel)
	{
		// The name is resolved relative to the app package, so "Player" becomes
		// "<package>.Player".
		String className = parentActivity.getPackageName() + "." + activityName;

		Class<?> activityObj;
		// A missing class, a failed construction or an inaccessible constructor is caught below
		// and ends the call without launching anything.
		try
		{
			Class<?> targetClass = Activity.class;
			activityObj = Class.forName(className);
			// Activity subclasses are started by intent. Any other class is built with its
			// no-argument constructor and has its runIntent methods called.
			if (targetClass.isAssignableFrom(activityObj))
			{
				Intent intent = new Intent(parentActivity, activityObj);
				// If the activity already exists in the task, it is brought forward and the
				// activities above it are finished.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				launchIntent(parentActivity, intent);
			}
			else
			{
				Object tmpObj = activityObj.newInstance();
				Method[] allMethods = activityObj.getDeclaredMethods();

				for (Method method : allMethods)
				{
					// Only declared methods count, not inherited ones. Each one named runIntent is
					// invoked, and an exception thrown inside it moves on to the next.
					if (method.getName().equals("runIntent"))
					{
						try
						{
							method.invoke(tmpObj, parentActivity);
						}
						catch (InvocationTargetException e)
						{
							continue;
						}
					}
				}
			}
		}
		catch (ClassNotFoundException e)
		{
		}
		catch (InstantiationException e)
		{
		}
		catch (IllegalAccessException e)
		{
		}
	}
	
}
