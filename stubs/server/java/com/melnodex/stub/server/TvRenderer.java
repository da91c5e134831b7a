// Stand-in for a TV on the LAN, which can't be had: a UPnP MediaRenderer (AVTransport, RenderingControl) on its own
// jUPnP stack, on the address the story.lan.address setting names (loopback in the tests). It keeps
// the URI, transport state, position and volume it is told; given a URI, it fetches the media as a TV loads it and
// reads the track length from the MP4's movie header.
package com.melnodex.stub.server;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.android.AndroidUpnpServiceConfiguration;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Registers a MediaRenderer whose AVTransport and RenderingControl instances are inner classes
 * writing into this object's volatile fields, so a test can read what a control point set and what
 * the fetched media reported. Transport calls only set fields and nothing plays, so position
 * changes only on stop, seek or a new URI.
 */
public class TvRenderer {
    public volatile String uri;
    public volatile TransportState state = TransportState.NO_MEDIA_PRESENT;
    public volatile String position = "00:00:00";
    public volatile String duration = "00:00:00";
    /** Bytes fetched from the last URI, -1 before one is given or when the fetch failed. */
    public volatile long fetched = -1;
    private volatile int volume = 50;
    public final UpnpService upnp;

    public TvRenderer(String name) throws Exception {
        upnp = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration());
        upnp.startup();
        LocalService<AVTransport> av = new AnnotationLocalServiceBinder().read(AbstractAVTransportService.class);
        av.setManager(new DefaultServiceManager<AVTransport>(av, null) {
            @Override
            protected AVTransport createServiceInstance() {
                return new AVTransport();
            }
        });
        LocalService<RenderingControl> rc = new AnnotationLocalServiceBinder().read(AbstractAudioRenderingControl.class);
        rc.setManager(new DefaultServiceManager<RenderingControl>(rc, null) {
            @Override
            protected RenderingControl createServiceInstance() {
                return new RenderingControl();
            }
        });
        upnp.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(new UDN(UUID.nameUUIDFromBytes(name.getBytes()))),
                new UDADeviceType("MediaRenderer", 1), new DeviceDetails(name), new LocalService[]{av, rc}));
    }

    public void stop() {
        upnp.shutdown();
    }

    private void load(String uri) {
        fetched = -1;
        byte[] b;
        try (InputStream in = new URL(uri).openStream()) {
            ByteArrayOutputStream media = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                media.write(buf, 0, n);
            }
            b = media.toByteArray();
        } catch (Exception e) {
            return;
        }
        fetched = b.length;
        // mvhd (version 0): version/flags, created, modified, timescale, duration
        int i = new String(b, StandardCharsets.ISO_8859_1).indexOf("mvhd") + 4;
        int seconds = i < 4 ? 0 : ByteBuffer.wrap(b).getInt(i + 16) / ByteBuffer.wrap(b).getInt(i + 12);
        duration = String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public class AVTransport extends AbstractAVTransportService {
        @Override
        public void setAVTransportURI(UnsignedIntegerFourBytes id, String currentURI, String metaData) {
            uri = currentURI;
            position = "00:00:00";
            state = TransportState.STOPPED;
            load(currentURI);
        }

        @Override
        public void setNextAVTransportURI(UnsignedIntegerFourBytes id, String nextURI, String metaData) {
        }

        @Override
        public MediaInfo getMediaInfo(UnsignedIntegerFourBytes id) {
            return new MediaInfo(uri, "", new UnsignedIntegerFourBytes(1), duration, StorageMedium.NETWORK);
        }

        @Override
        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes id) {
            return new TransportInfo(state);
        }

        @Override
        public PositionInfo getPositionInfo(UnsignedIntegerFourBytes id) {
            return new PositionInfo(1, duration, uri, position, position);
        }

        @Override
        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes id) {
            return new DeviceCapabilities(new StorageMedium[]{StorageMedium.NETWORK});
        }

        @Override
        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes id) {
            return new TransportSettings();
        }

        @Override
        public void stop(UnsignedIntegerFourBytes id) {
            state = TransportState.STOPPED;
            position = "00:00:00";
        }

        @Override
        public void play(UnsignedIntegerFourBytes id, String speed) {
            // Unlike a real renderer, PLAYING never advances position here; it stays at zero or at
            // the last seek target.
            state = TransportState.PLAYING;
        }

        @Override
        public void pause(UnsignedIntegerFourBytes id) {
            state = TransportState.PAUSED_PLAYBACK;
        }

        @Override
        public void record(UnsignedIntegerFourBytes id) {
        }

        @Override
        public void seek(UnsignedIntegerFourBytes id, String unit, String target) {
            position = target;
        }

        @Override
        public void next(UnsignedIntegerFourBytes id) {
        }

        @Override
        public void previous(UnsignedIntegerFourBytes id) {
        }

        @Override
        public void setPlayMode(UnsignedIntegerFourBytes id, String newPlayMode) {
        }

        @Override
        public void setRecordQualityMode(UnsignedIntegerFourBytes id, String newRecordQualityMode) {
        }

        @Override
        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes id) {
            return new TransportAction[]{TransportAction.Play, TransportAction.Pause, TransportAction.Stop, TransportAction.Seek};
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[]{getDefaultInstanceID()};
        }
    }

    public class RenderingControl extends AbstractAudioRenderingControl {
        @Override
        public boolean getMute(UnsignedIntegerFourBytes id, String channel) {
            return volume == 0;
        }

        @Override
        public void setMute(UnsignedIntegerFourBytes id, String channel, boolean mute) {
            // Mute overwrites the volume here, so unmuting gives 50 rather than the earlier level;
            // in UPnP RenderingControl, Mute is its own state and GetVolume keeps the set volume
            // while muted.
            volume = mute ? 0 : 50;
        }

        @Override
        public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes id, String channel) {
            return new UnsignedIntegerTwoBytes(volume);
        }

        @Override
        public void setVolume(UnsignedIntegerFourBytes id, String channel, UnsignedIntegerTwoBytes desiredVolume) {
            volume = desiredVolume.getValue().intValue();
        }

        @Override
        protected Channel[] getCurrentChannels() {
            return new Channel[]{Channel.Master};
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[]{getDefaultInstanceID()};
        }
    }
}
