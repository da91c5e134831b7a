/*
 * One enum instance caches the last playlist in cur and loads it on first use, and every save or
 * index change writes it straight back to disk. The methods that touch cur are synchronized.
 * load(rid) reads a collection's file fresh on each call and shares no state.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.parser.CurPlaylistParser;
import com.melnodex.child.story.media.data.CurPlaylist;
import com.melnodex.child.story.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Keeps the last played playlist, and the last one of each collection (by parent rid), as json
 * files in the playlists dir.
 */
public enum HistoryDataMgr {
    Ins;

    private static final String LAST = "last";
    private CurPlaylist cur;

    public synchronized CurPlaylist load() {
        if (cur == null) {
            cur = read(LAST);
        }
        return cur;
    }

    public CurPlaylist load(int rid) {
        return read(String.valueOf(rid));
    }

    /**
     * A copy of the last playlist, so changes made by the caller do not reach the stored one.
     */
    public synchronized CurPlaylist readOnly() {
        CurPlaylist last = load();
        return last == null ? null : new CurPlaylist(last.mParentBook, last, last.getCurIndex());
    }

    public synchronized void save(CurPlaylist playlist) {
        if (playlist == null) {
            return;
        }
        // The caller's object becomes cur itself, so changes the caller makes later reach the
        // cached playlist.
        cur = playlist;
        write();
    }

    public void save(CommonBean book, int index, DuoList<CommonBean> beans) {
        save(new CurPlaylist(book, beans, index));
    }

    public synchronized void updateIndex(int index) {
        // This does nothing when no playlist was ever saved, or when the file cannot be read.
        if (load() == null) {
            return;
        }
        cur.setCurIndex(index);
        write();
    }

    /** Forgets the playlist of the collection rid, and the last one too when it is that one. */
    public synchronized void remove(int rid) {
        new File(path(String.valueOf(rid))).delete();
        // When the collections differ, the last playlist stays, even though this collection's own
        // file is gone.
        if (load() != null && cur.getCollectionId() == rid) {
            cur = null;
            new File(path(LAST)).delete();
        }
    }

    private void write() {
        String text = CurPlaylistParser.Ins.serialize(cur).toString();
        FileUtils.writeText(path(LAST), text);
        // Collection 7 writes the same json to the files last and 7; an id of 0 or below writes
        // only last.
        if (cur.getCollectionId() > 0) {
            FileUtils.writeText(path(String.valueOf(cur.getCollectionId())), text);
        }
    }

    private static CurPlaylist read(String name) {
        String text = FileUtils.readText(path(name));
        // A missing file and malformed json both give null, so callers treat them alike.
        if (text == null) {
            return null;
        }
        try {
            return CurPlaylistParser.Ins.parse(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    private static String path(String name) {
        return StorageDirs.getDir(StorageDirs.KWDIR_PLAYLISTS) + name;
    }
}
