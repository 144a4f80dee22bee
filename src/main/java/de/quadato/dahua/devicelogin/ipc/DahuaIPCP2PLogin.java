package de.quadato.dahua.devicelogin.ipc;

import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Keep;

import com.mm.android.dhproxy.client.DHProxyClient;

import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.dahua.devicelogin.ProxyList;
import de.quadato.dahua.sdk.NetSDK;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class DahuaIPCP2PLogin extends DahuaIPCIPLogin
{
	@SuppressWarnings("unused")
	private static final String TAG = DahuaIPCP2PLogin.class.getSimpleName();
	private static final String CHINA_SERVER = "www.dahuap2pcloud.com";
	private static final String DAHUA_SERVER = "www.dahuacloud.com";
	/** The relay server; the system property dhproxy.server points a run at another one, e.g. this machine. */
	private static final String US_SERVER = System.getProperty("dhproxy.server", "www.easy4ipcloud.com");
	private static final String[] SERVERS = new String[] { US_SERVER };
	private static final String LOCALHOST = "127.0.0.1";
	private static final String PASSWORD = "YOUR_PROXY_PASSWORD";
	private static final int PROXYPORT = 8890;
	/**
	 * Holds the channel id returned by addPortEx, which getPort hands to the parent as the port. A
	 * value of 0 means no channel.
	 */
	private final AtomicInteger localPort = new AtomicInteger(0);
	private final AtomicBoolean initialized = new AtomicBoolean(false);
	/**
	 * Values returned by query and portStatus. Active ends polling with a usable channel, while
	 * NonExist and Unauthorized end it without one.
	 */
	private static final int ChannelStateInit = 0;
	private static final int ChannelStateActive = 1;
	private static final int ChannelStateNonExist = 2;
	private static final int ChannelStateUnauthorized = 3;
	/**
	 * Values of the client's status(). Only Online lets the login go on.
	 */
	private static final int ProxyStateUnauthorized = 0;
	private static final int ProxyStateForbidden = 1;
	private static final int ProxyStateOffline = 2;
	private static final int ProxyStateOnline = 3;
	/**
	 * Number of addPortEx attempts before the login gives up on the channel.
	 */
	private static final int MAX_RETRIES = 10;

	public DahuaIPCP2PLogin(Profile p)
	{
		this(p, p.getUser(), p.getPass());
	}
	
	public DahuaIPCP2PLogin(Profile p, String user, String password)
	{
		super(p, user, password);
	}
	
	@Override
	public String getHost()
	{
		return LOCALHOST;
	}
	
	@Override
	public int getPort()
	{
		return localPort.get();
	}
	
	@Override
	public NetSDK.ConnectionMode getMode()
	{
		return NetSDK.ConnectionMode.P2P;
	}
	
	@Override
	public boolean onLogIn()
	{
		// StrictMode is relaxed only around the name lookup, which runs on the calling thread. The
		// saved policy is restored in the finally block.
		StrictMode.ThreadPolicy tp = StrictMode.getThreadPolicy();
		StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder().permitAll();
		StrictMode.ThreadPolicy tmpTp = builder.build();
		boolean success = false;
		long start = System.currentTimeMillis();
		ProxyList.ProxyContainer container = null;
		try
		{
			// A timeout here fails the login at once. A null container means no proxy is
			// registered, so a new one is built below.
			container = ProxyList.TryToGetOrRegisterProxy(profile.getUId());
		}
		catch(TimeoutException e)
		{
			return false;
		}
		if(container == null)
		{
			DHProxyClient dpc = new DHProxyClient();
			{
				Log.d(TAG, "Create new Proxy for uuid: " + profile.getUId());
			}
			try
			{
				for(int serverIdx = 0; serverIdx < SERVERS.length; serverIdx++)
				{
					String server = SERVERS[serverIdx];
					StrictMode.setThreadPolicy(tmpTp);
					try
					{
						// Each IPv4 address of the server is tried in turn until init succeeds.
						// Other address types are skipped.
						InetAddress adr[] = InetAddress.getAllByName(server);
						for(int i = 0; i < adr.length; i++)
						{
							if(adr[i] instanceof Inet4Address)
							{
								boolean isInit = dpc.init(adr[i].getHostAddress(), 8800, PASSWORD);
								if(isInit)
								{
									initialized.set(true);
									break;
								}
							}
						}
					}
					catch(UnknownHostException e)
					{
						// An unresolvable server ends the loop. Because initialized stays false,
						// the check after it then fails the login.
						e.printStackTrace();
						break;
					}
					finally
					{
						StrictMode.setThreadPolicy(tp);
					}
					if(!initialized.get())
					{
						ProxyList.UnregisterProxy(profile.getUId());
						return false;
					}
					boolean isOnline = false;
					if(!isCanceled())
					{
						// Waits up to 100 polls, 50 ms apart (about 5 s), for the proxy to report
						// online. A cancel raised before this skips the wait, which also fails the
						// login.
						for(int tryCount = 0; tryCount < 100; tryCount++)
						{
							if(ProxyStateOnline == dpc.status())
							{
								isOnline = true;
								break;
							}
							SystemClock.sleep(50);
						}
					}
					if(!isOnline)
					{
						if(initialized.get())
						{
							initialized.set(false);
						}
						ProxyList.UnregisterProxy(profile.getUId());
						return false;
					}
					
					if(!isOnline)
						continue;
					break;
				}
				
				Thread.yield();
				if(!initialized.get())
				{
					ProxyList.UnregisterProxy(profile.getUId());
					return false;
				}
				String host = profile.getHost();
				int port = profile.getPort();
				int channelId = -1;
				int channelState = ChannelStateInit;
				
				// Polls up to 200 times, about 5 ms apart, for the device's channel state. Active,
				// NonExist or Unauthorized end the poll, and a cancel stops it early.
				for(int i = 0; i < 200 && !isCanceled(); i++)
				{
					channelState = dpc.query(host);
					switch(channelState)
					{
						case ChannelStateNonExist:
						case ChannelStateUnauthorized:
						case ChannelStateActive:
							break;
						case ChannelStateInit:
						default:
							SystemClock.sleep(5);
							Thread.yield();
					}
					if(channelState == ChannelStateActive || channelState == ChannelStateNonExist || channelState == ChannelStateUnauthorized)
						break;
				}
				
				Thread.yield();
				
				
				if(!isCanceled() && channelState == ChannelStateActive)
				{
					String name = profile.getUser();
					String pwd = profile.getPass();
					// The device info is searched for the devp2pver and randsalt values that
					// addPortEx needs. Missing values become empty strings.
					String deviceInfo = dpc.getDeviceInfo(host);
					deviceInfo = StringUtil.Replace(deviceInfo, " ", " "); // replace the space character
					int length = deviceInfo.length();
					String devp2pver = null;
					String randsalt = null;
					if(length > 0)
					{
						devp2pver = StringUtil.Intermediate(deviceInfo, "\"devp2pver\":\"", "\"");
						randsalt = StringUtil.Intermediate(deviceInfo, "\"randsalt\":\"", "\"");
					}
					
					String dev2privString = MiscUtil.GetValueOrDefault(devp2pver, "");
					String randsaltString = MiscUtil.GetValueOrDefault(randsalt, "");
					retry:
					for(int count = 0; count < MAX_RETRIES; count++)
					{
						// A positive id means the port was added. It is then checked every 10 ms,
						// 150 times because tries steps by 2 (about 1.5 s), until it is Active. A
						// cancel leaves both loops at once.
						channelId = dpc.addPortEx(host, port, 0, name, pwd, randsaltString, dev2privString);
						if(channelId > 0)
						{
							for(int tries = 0; tries < 300; tries+=2)
							{
								if(isCanceled())
									break retry;
								SystemClock.sleep(10);
								int portState = dpc.portStatus(channelId);
								if(ChannelStateActive == portState)
								{
									localPort.set(channelId);
									success = true;
									break;
								}
							}
							if(success)
								break;
						}
					}
				}
				
				// Without an active channel, the proxy is dropped and the login fails. The finally
				// block then calls exit on the client.
				if(!success && localPort.get() == 0)
				{
					if(initialized.get())
					{
						initialized.set(false);
					}
					ProxyList.UnregisterProxy(profile.getUId());
					localPort.set(0);
					return false;
				}
				{
					long end = System.currentTimeMillis();
					Log.d(TAG, "Proxy init: " + TimeSpan.FromMilliseconds(end - start));
				}
				// A cancel raised after the channel came up still discards the proxy instead of
				// logging in.
				if(isCanceled())
				{
					if(initialized.get())
					{
						if(localPort.get() != 0)
						{
							localPort.set(0);
						}
						initialized.set(false);
					}
					success = false;
					ProxyList.UnregisterProxy(profile.getUId());
				}
				else
				{
					
					// Only a successful parent login stores the client and port in ProxyList for
					// reuse, and in that case the finally block leaves the client running.
					success = super.onLogIn();
					if(success)
					{
						ProxyList.SetProxy(profile.getUId(), dpc, localPort.get());
					}
					else
					{
						ProxyList.UnregisterProxy(profile.getUId());
					}
				}
			}
			finally
			{
				// Runs on every way out of this branch, so a cancel never carries over into the
				// next login.
				resetCancel();
				if(!success)
				{
					dpc.exit();
				}
			}
		}
		else
		{
			{
				Log.d(TAG, "Proxy already exists. Will be reused for uuid: " + profile.getUId());
			}
			// On reuse, the stored port is adopted and marked initialized, so onLogOut unregisters
			// it just as it would a new proxy.
			initialized.set(true);
			localPort.set(container.localPort);
			success = super.onLogIn();
			if(!success)
			{
				ProxyList.UnregisterProxy(profile.getUId());
			}
		}
		long end = System.currentTimeMillis();
		Log.d(TAG, "login completed in: " + TimeSpan.FromMilliseconds(end - start));
		return success;
	}
	
	@Override
	public boolean onLogOut()
	{
		// Proxy state is cleared only when the parent logout succeeds. If a channel port is set,
		// the uid is also unregistered from ProxyList.
		if(super.onLogOut())
		{
			if(initialized.get())
			{
				if(localPort.get() != 0)
				{
					ProxyList.UnregisterProxy(profile.getUId());
					localPort.set(0);
					initialized.set(false);
				}
				else
				{
					initialized.set(false);
				}
			}
			return true;
		}
		return false;
	}
}
