/*
 * Builds a jupnp LocalDevice of type MediaRenderer with an AVTransport and an audio
 * RenderingControl service, whose service managers create the inner Transport and Rendering
 * classes. Those classes write the outer object's fields under its lock, the same lock the public
 * getters take, so a caller sees what the controller last set.
 */
package com.cmcc.standin;

import com.calnolor.video.upnp.service.BeyondUpnpService;

import java.util.UUID;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.NetworkAddress;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;

/**
 * Stand-in for a DLNA renderer (a TV or box on the phone's network), which is a device. It is a
 * UPnP MediaRenderer on jupnp, the library the program controls it with, announced and found by
 * SSDP on this machine's loopback, where it points the program's UPnP stack too, as a TV shares
 * the phone's network (BeyondUpnpService.loopback). It plays nothing: it keeps the
 * media URL, transport state, position and volume that its AVTransport and RenderingControl actions
 * are given, answers them back, and prints each change.
 */
public class Renderer
{
	public final String name;
	private final UpnpService upnp;
	private String url = "";
	private String metadata = "";
	private String duration = "0:00:00";
	private String position = "0:00:00";
	private TransportState state = TransportState.NO_MEDIA_PRESENT;
	private int volume = 50;
	private boolean mute = false;

	/** Starts a renderer with that friendly name; it announces itself at once. */
	public static Renderer start(String name) throws Exception
	{
		return new Renderer(name);
	}

	@SuppressWarnings("unchecked")
	private Renderer(String name) throws Exception
	{
		this.name = name;
		BeyondUpnpService.loopback = true;
		final LocalService<AbstractAVTransportService> transport = new AnnotationLocalServiceBinder().read(AbstractAVTransportService.class);
		transport.setManager(new DefaultServiceManager<AbstractAVTransportService>(transport, null)
		{
			@Override
			protected AbstractAVTransportService createServiceInstance()
			{
				return new Transport();
			}
		});
		final LocalService<AbstractAudioRenderingControl> rendering = new AnnotationLocalServiceBinder().read(AbstractAudioRenderingControl.class);
		rendering.setManager(new DefaultServiceManager<AbstractAudioRenderingControl>(rendering, null)
		{
			@Override
			protected AbstractAudioRenderingControl createServiceInstance()
			{
				return new Rendering();
			}
		});
		LocalDevice device = new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())), new UDADeviceType("MediaRenderer", 1),
				new DeviceDetails(name), new LocalService[] {transport, rendering});
		upnp = new UpnpServiceImpl(new BeyondUpnpService.Configuration());
		upnp.startup();
		upnp.getRegistry().addDevice(device);
		NetworkAddress address = upnp.getRouter().getActiveStreamServers(null).get(0);
		say("on " + address.getAddress().getHostAddress() + ":" + address.getPort());
	}

	public synchronized String url()
	{
		return url;
	}

	public synchronized TransportState state()
	{
		return state;
	}

	public synchronized String position()
	{
		return position;
	}

	public synchronized int volume()
	{
		return volume;
	}

	public void stop()
	{
		upnp.shutdown();
	}

	private void say(String line)
	{
		System.out.println("[renderer " + name + "] " + line);
	}

	private class Transport extends AbstractAVTransportService
	{
		@Override
		public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String uri, String meta) throws AVTransportException
		{
			synchronized (Renderer.this)
			{
				url = uri;
				metadata = meta == null ? "" : meta;
				duration = "0:00:00";
				try
				{
					DIDLContent didl = new DIDLParser().parse(metadata);
					duration = didl.getItems().get(0).getFirstResource().getDuration();
				}
				catch (Exception e)
				{
					// no duration in the metadata
				}
				position = "0:00:00";
				state = TransportState.STOPPED;
				say("url " + url + ", duration " + duration + ", " + state);
			}
		}

		@Override
		public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String uri, String meta) throws AVTransportException
		{
			throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "no next media");
		}

		@Override
		public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId)
		{
			synchronized (Renderer.this)
			{
				return new MediaInfo(url, metadata, new UnsignedIntegerFourBytes(url.isEmpty() ? 0 : 1), duration, StorageMedium.NETWORK);
			}
		}

		@Override
		public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId)
		{
			return new TransportInfo(state());
		}

		@Override
		public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId)
		{
			synchronized (Renderer.this)
			{
				return new PositionInfo(1, duration, metadata, url, position, position, Integer.MAX_VALUE, Integer.MAX_VALUE);
			}
		}

		@Override
		public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId)
		{
			return new DeviceCapabilities(new StorageMedium[] {StorageMedium.NETWORK});
		}

		@Override
		public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId)
		{
			return new TransportSettings();
		}

		@Override
		public void stop(UnsignedIntegerFourBytes instanceId) throws AVTransportException
		{
			change(TransportState.STOPPED, "0:00:00");
		}

		@Override
		public void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException
		{
			// Only the state changes here. Unlike a renderer that really plays, nothing advances
			// the position, so GetPositionInfo keeps reporting wherever the last
			// SetAVTransportURI, Stop or Seek left it.
			change(TransportState.PLAYING, null);
		}

		@Override
		public void pause(UnsignedIntegerFourBytes instanceId) throws AVTransportException
		{
			change(TransportState.PAUSED_PLAYBACK, null);
		}

		@Override
		public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) throws AVTransportException
		{
			if (!"REL_TIME".equals(unit))
			{
				throw new AVTransportException(AVTransportErrorCode.SEEKMODE_NOT_SUPPORTED, unit);
			}
			change(state(), target);
		}

		/** A media is needed for any change; position null keeps the position. */
		private void change(TransportState to, String at) throws AVTransportException
		{
			synchronized (Renderer.this)
			{
				if (url.isEmpty())
				{
					throw new AVTransportException(AVTransportErrorCode.NO_CONTENTS, "no media set");
				}
				state = to;
				position = at == null ? position : at;
				say(state + " at " + position);
			}
		}

		@Override
		public void record(UnsignedIntegerFourBytes instanceId) throws AVTransportException
		{
			throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "no recording");
		}

		@Override
		public void next(UnsignedIntegerFourBytes instanceId) throws AVTransportException
		{
			throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "one media only");
		}

		@Override
		public void previous(UnsignedIntegerFourBytes instanceId) throws AVTransportException
		{
			throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "one media only");
		}

		@Override
		public void setPlayMode(UnsignedIntegerFourBytes instanceId, String mode) throws AVTransportException
		{
			throw new AVTransportException(AVTransportErrorCode.PLAYMODE_NOT_SUPPORTED, mode);
		}

		@Override
		public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String mode) throws AVTransportException
		{
			throw new AVTransportException(AVTransportErrorCode.RECORDQUALITYMODE_NOT_SUPPORTED, mode);
		}

		@Override
		protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId)
		{
			return url().isEmpty() ? new TransportAction[0]
					: new TransportAction[] {TransportAction.Play, TransportAction.Pause, TransportAction.Stop, TransportAction.Seek};
		}

		@Override
		public UnsignedIntegerFourBytes[] getCurrentInstanceIds()
		{
			return new UnsignedIntegerFourBytes[] {getDefaultInstanceID()};
		}
	}

	private class Rendering extends AbstractAudioRenderingControl
	{
		@Override
		public boolean getMute(UnsignedIntegerFourBytes instanceId, String channel)
		{
			synchronized (Renderer.this)
			{
				return mute;
			}
		}

		@Override
		public void setMute(UnsignedIntegerFourBytes instanceId, String channel, boolean desired)
		{
			synchronized (Renderer.this)
			{
				mute = desired;
				say("mute " + mute);
			}
		}

		@Override
		public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channel)
		{
			return new UnsignedIntegerTwoBytes(volume());
		}

		@Override
		public void setVolume(UnsignedIntegerFourBytes instanceId, String channel, UnsignedIntegerTwoBytes desired)
		{
			synchronized (Renderer.this)
			{
				volume = desired.getValue().intValue();
				say("volume " + volume);
			}
		}

		@Override
		protected Channel[] getCurrentChannels()
		{
			return new Channel[] {Channel.Master};
		}

		@Override
		public UnsignedIntegerFourBytes[] getCurrentInstanceIds()
		{
			return new UnsignedIntegerFourBytes[] {getDefaultInstanceID()};
		}
	}
}
