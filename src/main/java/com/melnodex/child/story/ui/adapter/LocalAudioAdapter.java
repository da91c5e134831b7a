/*
 * Lists local audio files in a ListView with an A-Z plus # fast-scroll index. Each item's section
 * letter is the upper-cased first character of its localUrl, or # when that is empty or not a
 * letter according to StringUtils.isLetter. buildIndex installs the items and maps every section
 * letter to a list position, getPositionForSection reads that map, and getView shows a letter
 * header above the first row of each run of equal letters.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.AudioMedia;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.StorageDirs;
import framework.core.common.utils.StringUtils;

import java.util.HashMap;

public class LocalAudioAdapter extends DuoListAdapter<AudioMedia> implements
    SectionIndexer {
  private HashMap<String, Integer> letterIndex;
  private final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

  public LocalAudioAdapter(Context context) {
    super(context);
  }

  /**
   * Takes the list as given, bypassing the filter and onDataPositionChanged used by setItems, and
   * must run before getPositionForSection, which otherwise finds no map and returns 0.
   */
  public void buildIndex(DuoList<AudioMedia> items) {
    this.items = items;
    letterIndex = new HashMap<String, Integer>();
    for (int i = 0; i < items.size(); i++) {
      String letter = getSectionLetter(i);
      // Keeps only the first position for each letter, so letters A, A, C give A→0 and C→2.
      if (!letterIndex.containsKey(letter)) {
        letterIndex.put(letter, i);
      }
    }
    // letters without items point to the position of the previous present letter
    int index = 0;
    // Continuing that example, B gets 0 from A, and any letter before the first present one gets
    // the starting value 0.
    for (int i = 0; i < alphabet.length(); i++) {
      if (letterIndex.containsKey(String.valueOf(alphabet.charAt(i)))) {
        index = letterIndex.get(String.valueOf(alphabet.charAt(i)));
      } else {
        String letter = String.valueOf(alphabet.charAt(i));
        letterIndex.put(letter, index);
      }
    }
    refresh();
  }

  @Override public int getPositionForSection(int section) {
    // An out-of-range section or a missing map ends in the catch and yields position 0.
    try {
      return letterIndex.get(getSections()[section]);
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }

  }

  /**
   * Always 0, so every position reports the first section.
   */
  @Override public int getSectionForPosition(int position) {
    return 0;
  }

  @Override public Object[] getSections() {
    String[] sections = new String[alphabet.length()];
    for (int i = 0; i < alphabet.length(); i++)
      sections[i] = String.valueOf(alphabet.charAt(i));
    return sections;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LocalAudioViewHolder holder = null;
    if (convertView == null) {
      convertView =
          getInflater().inflate(R.layout.item_list_local_audio, parent,
              false);

      holder = new LocalAudioViewHolder();
      holder.alphaView =
          (TextView) convertView.findViewById(R.id.tv_local_song_item_alpha);
      holder.titleView =
          (TextView) convertView.findViewById(R.id.tv_local_song_title);
      holder.pathView =
          (TextView) convertView.findViewById(R.id.tv_local_song_path);
      holder.indexView =
          (TextView) convertView.findViewById(R.id.tv_local_song_index);
      convertView.setTag(holder);
    } else {
      holder = (LocalAudioViewHolder) convertView.getTag();
    }

    AudioMedia entity = getItem(position);

    holder.alphaView.setText(getSectionLetter(position));
    holder.titleView.setText(entity.name);
    String displayPath = entity.filePath;
    // Strips the directory returned by StorageDirs.getDir(15) from the shown path.
    if (displayPath.contains(StorageDirs.getDir(15))) {
      displayPath =
          entity.filePath.replace(StorageDirs.getDir(15), "");
    }

    holder.pathView.setText(displayPath);
    // One-based row number.
    holder.indexView.setText(String.valueOf(position + 1));

    String sectionLetter = getSectionLetter(position);
    String lastLetter;
    // The first row compares against a space, which never equals a section letter, so row 0 always
    // shows its header.
    if ((position - 1) >= 0) {
      lastLetter = getSectionLetter(position - 1);
    } else {
      lastLetter = " ";
    }

    if (!lastLetter.equals(sectionLetter)) {
      holder.alphaView.setVisibility(View.VISIBLE);
      holder.alphaView.setText(sectionLetter);
    } else {
      holder.alphaView.setVisibility(View.GONE);
    }

    return convertView;
  }

  private String getSectionLetter(int pos) {
    // A null item or a null or empty localUrl yields #.
    String path = items.get(pos) == null ? "" : items.get(pos).localUrl;
    String ch = "";
    if (path != null && path.length() > 0) {
      ch = ch + path.charAt(0);
    }
    if (ch.equals("") || !StringUtils.isLetter(ch.charAt(0))) {
      ch = "#";
    }
    return ch.toUpperCase();
  }

  private class LocalAudioViewHolder {
    TextView alphaView;
    TextView titleView;
    TextView pathView;
    TextView indexView;
  }
}
