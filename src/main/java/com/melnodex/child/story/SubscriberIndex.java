/*
 * Maps each subscriber class to a fixed list of its event handlers so that EventBus can look them
 * up without scanning the class by reflection. A static initializer fills one shared map through
 * register, and getSubscriberInfo only reads from it. Each entry gives a handler's method name,
 * the event class it accepts, its delivery thread, and for some entries a priority and sticky
 * flag. Handler names are plain strings, so renaming a method or changing its parameter type
 * elsewhere must be matched here.
 */
package com.melnodex.child.story;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** Index of subscriber classes and their event handler methods. */
public class SubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber class. It is filled once during class initialization and only
     * read after that, which is why a plain HashMap with no locking is enough.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // The JVM runs this block once, before any caller can reach getSubscriberInfo. Every
        // register call below therefore completes before the first lookup.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each entry takes the subscriber class, the superclass-check flag (true on every entry
        // here) and its handler array. ThreadMode.MAIN makes EventBus call the handler on the
        // Android main thread. If the event is posted from that thread, the call happens directly.
        register(new SimpleSubscriberInfo(com.melnodex.newstory.ui.frg.audio.ListenFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_To_Sub_Tab", com.melnodex.child.story.messagemgr.events.TabEvent.TabSwitchEvent.class, ThreadMode.MAIN),
        }));

        // Each handler entry is matched by method name plus event class, so one class can list
        // several handlers. A handler runs only for events of the class given here or its
        // subclasses.
        register(new SimpleSubscriberInfo(com.melnodex.child.story.ui.activity.BaseMgtActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownDel", com.melnodex.child.story.messagemgr.events.DownloadEvents.DownDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownUpdateUI", com.melnodex.child.story.messagemgr.events.DownloadEvents.DownUpdateEvent.class, ThreadMode.MAIN),
        }));

        register(new SimpleSubscriberInfo(com.melnodex.child.story.ui.frg.VideoPlayFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMessageEvent", com.melnodex.child.story.messagemgr.events.PlayerMessageEvent.class, ThreadMode.MAIN),
        }));

        register(new SimpleSubscriberInfo(com.melnodex.newstory.ui.frg.video.CartoonlistFrgN.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Start_Play", com.melnodex.child.story.messagemgr.events.PlayEvents.StartPlayEvent.class, ThreadMode.MAIN),
        }));

        register(new SimpleSubscriberInfo(com.melnodex.child.story.ui.frg.AudioHomeFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Download_Update", com.melnodex.child.story.messagemgr.events.DownloadEvents2.DownloadUpdateEvent.class, ThreadMode.MAIN),
        }));

        register(new SimpleSubscriberInfo(com.melnodex.newstory.ui.frg.video.VideoTabFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownUpdate", com.melnodex.child.story.messagemgr.events.HistoryEvents.DownUpdateEvent.class, ThreadMode.MAIN),
        }));

        // Two entries here share the name onDownDel but take different event classes,
        // DownDeleteEvent and DownRemovedEvent. EventBus resolves each as its own method by name
        // and parameter type, so both overloads must exist with exactly these parameters.
        register(new SimpleSubscriberInfo(com.melnodex.child.story.ui.view.UserPanelView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsgAgeConfig", com.melnodex.child.story.messagemgr.events.AgeConfigEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgGradeConfig", com.melnodex.child.story.messagemgr.events.GradeConfigEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHisAdd", com.melnodex.child.story.messagemgr.events.HistoryEvents.DownUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onHisDel", com.melnodex.child.story.messagemgr.events.HistoryEvents.HisRemovedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownAdd", com.melnodex.child.story.messagemgr.events.DownloadEvents.DownAddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", com.melnodex.child.story.messagemgr.events.DownloadEvents.DownDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", com.melnodex.child.story.messagemgr.events.DownloadEvents.DownRemovedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onCollUpdate", com.melnodex.child.story.messagemgr.events.CollChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownFin", com.melnodex.child.story.messagemgr.events.DownloadEvents.CompleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMoveDb", com.melnodex.child.story.messagemgr.events.MoveDbEvent.class, ThreadMode.MAIN),
        }));

        // This entry covers BaseSwipeTabFragment itself. Lookups use the exact class as the key,
        // so a subclass is not found under this entry when it is the class being asked for.
        register(new SimpleSubscriberInfo(com.melnodex.child.story.ui.frg.BaseSwipeTabFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Skin_Ready", com.melnodex.child.story.messagemgr.events.SkinChangedEvent.Ready.class, ThreadMode.MAIN),
        }));

        // The five-argument form adds priority 0 and sticky true. Because onGetConfig is sticky,
        // EventBus hands it the last posted GetConfigEvent as soon as MainActivity registers, not
        // just events posted later. Three entries route different event classes to overloads of
        // onMsg_Nav_Frg.
        register(new SimpleSubscriberInfo(com.melnodex.child.story.ui.activity.MainActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGetConfig", com.melnodex.child.story.messagemgr.event.GetConfigEvent.class, ThreadMode.MAIN, 0, true),
            new SubscriberMethodInfo("onMsg_Skin_Ready", com.melnodex.child.story.messagemgr.events.SkinChangedEvent.Ready.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Nav_Frg", com.melnodex.child.story.messagemgr.events.TabEvent.NavFrgEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Nav_Frg", com.melnodex.child.story.messagemgr.events.GradeChangedEvent.NavShowEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Nav_Frg", com.melnodex.child.story.messagemgr.events.GradeChangedEvent.NavSwitchEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsgGradeConfig", com.melnodex.child.story.messagemgr.events.AgeConfigEvent.class, ThreadMode.MAIN),
        }));

        // Sticky delivery means a TabSwitchEvent posted before this fragment registers still
        // reaches onMsg_To_Sub_Tab at registration. ListenFrg uses the same method name but is not
        // sticky.
        register(new SimpleSubscriberInfo(com.melnodex.newstory.ui.frg.video.VideoFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_To_Sub_Tab", com.melnodex.child.story.messagemgr.events.TabEvent.TabSwitchEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Progress updates and completion go to separate handlers. Both run on the main thread, so
        // they may touch views directly.
        register(new SimpleSubscriberInfo(com.melnodex.child.story.ui.frg.down.VideoDowningFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownUpdate", com.melnodex.child.story.messagemgr.events.DownloadEvents.DownUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownFin", com.melnodex.child.story.messagemgr.events.DownloadEvents.CompleteEvent.class, ThreadMode.MAIN),
        }));

        register(new SimpleSubscriberInfo(com.melnodex.newstory.ui.frg.coll.VideoHomeFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Start_Play", com.melnodex.child.story.messagemgr.events.PlayEvents.StartPlayEvent.class, ThreadMode.MAIN),
        }));

        register(new SimpleSubscriberInfo(com.melnodex.newstory.ui.frg.audio.RecommendFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_GradeChanged", com.melnodex.child.story.messagemgr.events.GradeChangedEvent.Message.class, ThreadMode.MAIN),
        }));

        register(new SimpleSubscriberInfo(com.melnodex.newstory.ui.frg.mine.VideoDownFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownFin", com.melnodex.child.story.messagemgr.events.DownloadEvents.CompleteEvent.class, ThreadMode.MAIN),
        }));

        // Like VideoFrg, this handler is sticky, so a tab switch posted before the fragment is
        // created still reaches it.
        register(new SimpleSubscriberInfo(com.melnodex.newstory.ui.frg.book.BookFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_To_Sub_Tab", com.melnodex.child.story.messagemgr.events.TabEvent.TabSwitchEvent.class, ThreadMode.MAIN, 0, true),
        }));

        // Two onDownDel overloads accept delete and removed events separately, the same pattern
        // UserPanelView uses.
        register(new SimpleSubscriberInfo(com.melnodex.newstory.ui.frg.mine.VideoDownCollFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onDownUpdate", com.melnodex.child.story.messagemgr.events.DownloadEvents.DownUpdateEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownFin", com.melnodex.child.story.messagemgr.events.DownloadEvents.CompleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", com.melnodex.child.story.messagemgr.events.DownloadEvents.DownDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", com.melnodex.child.story.messagemgr.events.DownloadEvents.DownRemovedEvent.class, ThreadMode.MAIN),
        }));

        register(new SimpleSubscriberInfo(com.melnodex.newstory.ui.frg.audio.NormalTabFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_GradeChanged", com.melnodex.child.story.messagemgr.events.GradeChangedEvent.Message.class, ThreadMode.MAIN),
        }));

        // Eight handlers cover the user's session and content state. Every one must exist under
        // this exact name and parameter type in MineTabFrg, or registration of that fragment will
        // not find it.
        register(new SimpleSubscriberInfo(com.melnodex.child.story.ui.frg.MineTabFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_Show_Frg", com.melnodex.child.story.messagemgr.events.TabEvent.ShowFrgEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Add_Fav", com.melnodex.child.story.messagemgr.events.FavoriteEvents.AddEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Del_Fav", com.melnodex.child.story.messagemgr.events.FavoriteEvents.DelEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDownDel", com.melnodex.child.story.messagemgr.events.DownloadEvents.DownDeleteEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_InfoChanged", com.melnodex.child.story.messagemgr.events.UserEvents.InfoChangedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Online", com.melnodex.child.story.messagemgr.events.UserEvents.OnlineEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Offline", com.melnodex.child.story.messagemgr.events.UserEvents.OfflineEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onMsg_Loginout", com.melnodex.child.story.messagemgr.events.UserEvents.LoginoutEvent.class, ThreadMode.MAIN),
        }));

        register(new SimpleSubscriberInfo(com.melnodex.child.story.ui.frg.DuoHomeListViewFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onMsg_GradeChanged", com.melnodex.child.story.messagemgr.events.GradeChangedEvent.Message.class, ThreadMode.MAIN),
        }));

        // Playback completion and the sleep timer arrive as distinct PlayerEvents classes, each
        // routed to its own method.
        register(new SimpleSubscriberInfo(com.melnodex.child.story.ui.frg.AudioPlayFrg.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPlayComplete", com.melnodex.child.story.messagemgr.events.PlayerEvents.PlayCompletedEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onTimerMinutes", com.melnodex.child.story.messagemgr.events.PlayerEvents.SleepStartedEvent.class, ThreadMode.MAIN),
        }));

        // This is the last registration. Any subscriber class not listed up to here gets null from
        // getSubscriberInfo.
        register(new SimpleSubscriberInfo(com.melnodex.child.story.ui.view.FloatingAudioOuterView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onPicPlay", com.melnodex.child.story.messagemgr.events.PicPlayEvent.class, ThreadMode.MAIN),
        }));

    }

    /**
     * The map is keyed by the class the info reports, so registering the same class twice would
     * keep only the later entry. Each class appears once above.
     */
    private static void register(SubscriberInfo info) {
        // For example, after the first call the map holds ListenFrg.class mapped to its
        // one-handler info.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this for each class it examines while finding subscriber methods. A non-null
     * result supplies the handlers from the table above. A null result tells EventBus this index
     * has nothing for that class.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // This is an exact-key lookup: a subclass of an indexed class, or any unlisted class,
        // yields null even if its parent is registered.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // A null result reaches EventBus for every class missing from the map, including
            // subclasses of indexed classes.
            return null;
        }
    }
}
