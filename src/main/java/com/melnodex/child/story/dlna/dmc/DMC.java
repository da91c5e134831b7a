/*
 * Drives a remote UPnP AV renderer through the jUPnP ControlPoint. Each command finds the device's
 * AVTransport service, runs the matching action asynchronously and reports the result to one
 * PlaybackListener. startPlayback builds DIDL-Lite metadata and sends SetAVTransportURI, and only
 * when that succeeds does it send Play. The position and transport polls reuse cached callback
 * objects, which loadMedia replaces for each new media. The playing flag is changed only by
 * success callbacks and by setPlaying.
 */
package com.melnodex.child.story.dlna.dmc;

import com.melnodex.child.story.dlna.time.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Device;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.ServiceType;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.avtransport.callback.Pause;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.avtransport.callback.Stop;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.util.MimeType;

public class DMC {

    /**
     * Every action looks up this UDA "AVTransport" service type on the target device with
     * findService.
     */
    public static final ServiceType AV_TRANSPORT_SERVICE = new UDAServiceType("AVTransport");

    /**
     * pause, play, stop, seek and loadMedia all return without doing anything when this is null.
     */
    private ControlPoint controlPoint;
    /**
     * The one receiver of all results. Each callback reads this field when it fires and checks it
     * for null, so it may be left unset.
     */
    private PlaybackListener listener;

    /**
     * 是否正在播放
     */
    private boolean playing = false;

    /**
     * 构造
     *
     * @param controlPoint ControlPoint
     */
    public DMC(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    /**
     * Returns the value last set by a success callback of SetAVTransportURI, Play, Pause or Stop,
     * or by setPlaying. A failed action leaves it unchanged.
     */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Sends AVTransport Pause and does nothing if the device has no such service. Success clears
     * playing and reports PAUSE true. Failure reports PAUSE false and leaves playing as it was.
     */
    public void pause(Device device) {
        Service service = device.findService(AV_TRANSPORT_SERVICE);
        if (service == null) return;
        if (controlPoint == null) return;
        // execute returns at once, and the outcome arrives later in one of the two overrides
        // below.
        controlPoint.execute(new Pause(service) {
            @Override
            public void success(ActionInvocation invocation) {
                playing = false;
                if (listener != null) listener.onEvent(DMCEvent.PAUSE, true);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (listener != null) listener.onEvent(DMCEvent.PAUSE, false);
            }
        });
    }

    /**
     * Sends AVTransport Play. Success sets playing and reports PLAY true; failure reports PLAY
     * false. loadMedia also calls this once the URI has been accepted.
     */
    public void play(Device device) {
        Service service = device.findService(AV_TRANSPORT_SERVICE);
        if (service == null) return;
        if (controlPoint == null) return;
        controlPoint.execute(new Play(service) {
            @Override
            public void success(ActionInvocation invocation) {
                // The base class's success handling runs before the local state is updated.
                super.success(invocation);
                playing = true;
                if (listener != null) listener.onEvent(DMCEvent.PLAY, true);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (listener != null) listener.onEvent(DMCEvent.PLAY, false);
            }
        });
    }

    /**
     * Sends AVTransport Stop. Success clears playing and reports STOP true; failure only reports
     * STOP false.
     */
    public void stop(Device device) {
        Service service = device.findService(AV_TRANSPORT_SERVICE);
        if (service == null) return;
        if (controlPoint == null) return;
        controlPoint.execute(new Stop(service) {
            @Override
            public void success(ActionInvocation invocation) {
                playing = false;
                if (listener != null) listener.onEvent(DMCEvent.STOP, true);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (listener != null) listener.onEvent(DMCEvent.STOP, false);
            }
        });
    }

    /**
     * Reused by every requestPositionInfo call. loadMedia replaces it for each new media so that
     * it targets that media's service.
     */
    private GetPositionInfoCallback positionCallback;

    private GetTransportInfoCallback transportCallback;

    public PlaybackListener getListener() {
        return listener;
    }

    /**
     * Callbacks still in flight report to whatever listener is set when they complete, because
     * they read the field and do not capture it.
     */
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards to loadMedia. secondTime ends up as the res duration attribute in the metadata and
     * is not used as a start offset.
     */
    public void startPlayback(Device device, String url, int videoId, String videoTitle, int secondTime) {
        loadMedia(device, url, videoId, videoTitle, secondTime);
    }

    private String buildMetadata(String uriString, String videoId, String videoTitle, int secondTime, int dlnaFlags) {
        Res res = new Res(new MimeType("*", "*"), Long.valueOf(0), uriString);
        // The duration is written as a plain count of seconds, not in H:MM:SS form.
        res.setDuration("" + secondTime);
        VideoItem video = new VideoItem(videoId, "0", videoTitle, "unknow", res);
        return toDidlXml(video);
    }

    /**
     * Converts the renderer's TrackDuration and RelTime strings with TimeUtil.parseTimeMillis and
     * passes them to the listener as (duration, position).
     */
    private class GetPositionInfoCallback extends GetPositionInfo {
        public GetPositionInfoCallback(Service service) {
            super(service);
        }

        @Override
        public void received(ActionInvocation action, PositionInfo positionInfo) {
            int duration = TimeUtil.parseTimeMillis(positionInfo.getTrackDuration());
            int position = TimeUtil.parseTimeMillis(positionInfo.getRelTime());
            if (listener != null) listener.onPositionChanged(duration, position);
        }

        /**
         * A failed poll is ignored, so the listener gets no call at all for it.
         */
        @Override
        public void failure(ActionInvocation invocation,
                            UpnpResponse operation,
                            String defaultMsg) {

        }
    }

    /**
     * Forwards the renderer's current transport state to the listener, and skips the call when the
     * reply carries no state.
     */
    private class GetTransportInfoCallback extends GetTransportInfo {
        public GetTransportInfoCallback(Service service) {
            super(service);
        }

        @Override
        public void failure(ActionInvocation invocation,
                            UpnpResponse operation,
                            String defaultMsg) {

        }

        @Override
        public void received(ActionInvocation action, TransportInfo transportInfo) {
            TransportState currentState = transportInfo.getCurrentTransportState();
            if (currentState != null) {
                if (listener != null) listener.onTransportStateChanged(currentState);
            }
        }
    }

    /**
     * Builds the callback from this device only on the first call. Later calls reuse it even if
     * another device is passed, until loadMedia replaces it. Each call executes the same instance
     * again.
     */
    public void requestTransportInfo(Device device) {
        if (transportCallback == null) {
            transportCallback = new GetTransportInfoCallback(device.findService(AV_TRANSPORT_SERVICE));
        }
        controlPoint.execute(transportCallback);
    }

    /**
     * Works the same way as requestTransportInfo, but for GetPositionInfo.
     */
    public void requestPositionInfo(Device device) {
        if (positionCallback == null) {
            positionCallback = new GetPositionInfoCallback(device.findService(AV_TRANSPORT_SERVICE));
        }
        controlPoint.execute(positionCallback);
    }

    /**
     * Order of steps: build metadata, find the service, reset both poll callbacks, send
     * SetAVTransportURI, then call play(device) from its success callback.
     */
    private void loadMedia(
            Device device,
            String url,
            int videoId,
            String videoTitle,
            int secondTime) {
        // The int videoId becomes the DIDL item id as a string, and the last argument is passed as
        // 1.
        String metadata = buildMetadata(url, videoId + "", videoTitle, secondTime, 1);
        Service service = device.findService(AV_TRANSPORT_SERVICE);
        if (service == null) return;
        if (controlPoint == null) return;

        // The callbacks are replaced before the URI is sent, so polls made after this load query
        // this device's service rather than one cached earlier.
        positionCallback = new GetPositionInfoCallback(service);
        transportCallback = new GetTransportInfoCallback(service);

        // The same url goes out both as the transport URI and as the res element text inside the
        // metadata.
        controlPoint.execute(new SetAVTransportURI(service, url, metadata) {

            @Override
            public void success(ActionInvocation invocation) {
                // Success of SetAVTransportURI marks the session as playing; Play starts the media.
                playing = true;
                // START is reported before Play is sent; Play's own PLAY event follows later.
                if (listener != null) listener.onEvent(DMCEvent.START, true);
                play(device);
            }

            @Override
            public void failure(
                    ActionInvocation invocation,
                    UpnpResponse operation,
                    String defaultMsg) {
                // When the URI is rejected, no Play is sent and playing keeps its old value.
                if (listener != null) listener.onEvent(DMCEvent.START, false);
            }
        });
    }

    /**
     * The creator has angle brackets replaced, and the title and resource URL are XML-escaped. Id
     * and class are inserted into the XML unescaped.
     */
    private String toDidlXml(DIDLObject mObject) {

        StringBuilder metaData = new StringBuilder();
        metaData.append(DIDL_HEADER);
        // isRestricted() is written as "1" or "0". For buildMetadata's item this gives id=videoId
        // and parentID="0".
        metaData.append(String.format("<item id=\"%s\" parentID=\"%s\" restricted=\"%s\">",
                mObject.getId(),
                mObject.getParentID(),
                mObject.isRestricted() ? "1" : "0"));

        metaData.append(
                String.format("<dc:title>%s</dc:title>",
                        escapeXml(mObject.getTitle())));

        // A null creator stays null, and String.format then writes the text "null" into the artist
        // element.
        String author = mObject.getCreator();
        if (author != null) {
            author = author.replaceAll("<", "_").replaceAll(">", "_");

        }

        metaData.append(
                String.format("<upnp:artist>%s</upnp:artist>",
                        author));

        // For a VideoItem this is jUPnP's class value "object.item.videoItem".
        metaData.append(
                String.format("<upnp:class>%s</upnp:class>",
                        mObject.getClazz().getValue()));

        // The date is the local time when the metadata is built, not a property of the media.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        metaData.append(
                String.format("<dc:date>%s</dc:date>",
                        formatter.format(new Date())));

        // Only the first resource is written, and any others are dropped.
        Res res = mObject.getFirstResource();
        if (res != null) {
            ProtocolInfo protocolInfo = res.getProtocolInfo();
            String protocolStr = "";
            if (protocolInfo != null) {
                protocolStr = String.format("protocolInfo=\"%s:%s:%s:%s\"",
                        protocolInfo.getProtocol(),
                        protocolInfo.getNetwork(),
                        protocolInfo.getContentFormatMimeType(),
                        protocolInfo.getAdditionalInfo());
            }

            // Resolution and duration are left out when null or empty, though their slots still
            // add spaces inside the res tag.
            String resolution = "";
            if (res.getResolution() != null && res.getResolution().length() > 0) {
                resolution = String.format("resolution=\"%s\"", res.getResolution());

            }

            String duration = "";
            if (res.getDuration() != null && res.getDuration().length() > 0) {
                duration = String.format("duration=\"%s\"", res.getDuration());
            }

            metaData.append(
                    String.format("<res %s %s %s>",
                            protocolStr,
                            resolution,
                            duration));
            // The URL is escaped here, so "a?x=1&y=2" becomes "a?x=1&amp;y=2".
            metaData.append(escapeXml(res.getValue()));
            metaData.append("</res>");
        }
        metaData.append("</item>");
        metaData.append(DIDL_FOOTER);

        return metaData.toString();
    }

    /**
     * "&" is replaced first so that the entities added by the later replacements are not escaped
     * again. Apostrophes are left as they are, and null is returned unchanged.
     */
    private static String escapeXml(String s) {
        if (s == null) return null;
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Declares the DIDL-Lite default namespace plus the dc, upnp and dlna prefixes used by the
     * elements above.
     */
    private static final String DIDL_HEADER = "<?xml version=\"1.0\"?><DIDL-Lite"
            + " xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
            + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
            + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
            + " xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">";

    private static final String DIDL_FOOTER = "</DIDL-Lite>";

    /**
     * START comes from SetAVTransportURI, SEEK from seek, and the rest from the commands of the
     * same name.
     */
    public static enum DMCEvent {
        START, PLAY, PAUSE, STOP, SEEK
    }

    public interface PlaybackListener {

        /**
         * Both values come from TimeUtil.parseTimeMillis on the renderer's reply.
         */
        void onPositionChanged(int duration, int position);

        void onEvent(DMCEvent event, boolean success);

        void onTransportStateChanged(TransportState state);
    }

    /**
     * Sets the flag without sending any command to the device.
     */
    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Converts position with TimeUtil.formatTime into the target string for AVTransport Seek.
     * playing is not touched; success and failure report only SEEK.
     */
    public void seek(Device device, final int position) {
        Service service = device.findService(AV_TRANSPORT_SERVICE);

        if (controlPoint == null) return;

        String target = TimeUtil.formatTime(position);

        controlPoint.execute(new Seek(service, target) {
            @Override
            public void success(ActionInvocation invocation) {
                // The base success handling runs before the listener is notified.
                super.success(invocation);
                if (listener != null) listener.onEvent(DMCEvent.SEEK, true);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                if (listener != null) listener.onEvent(DMCEvent.SEEK, false);
            }
        });
    }
}
