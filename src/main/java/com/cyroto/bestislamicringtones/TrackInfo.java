/*
 * Mutable track record tied to a fixed category; the text fields start as empty strings rather
 * than null, and tags start as an empty list.
 */
package com.cyroto.bestislamicringtones;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {
  String album;
  String artist;
  final Category category;
  String genre;
  List tags;
  String title;

  private TrackInfo(Category category) {
    this.category = category;
    title = "";
    artist = "";
    album = "";
    genre = "";

    tags = new ArrayList();
  }

  TrackInfo(Category category, byte unused) {
    this(category);
  }
}
