/*
 * Sends a request through SilentSenderBase.SendDataSilently and reports the outcome to an optional
 * SuccessCallback. The callback is held only weakly. When onFinished receives the result code, it
 * reads the callback, drops the reference and passes on a plain success flag. The static helpers
 * create senders without a callback, so their outcome is discarded.
 */
package de.quadato.lupusec.core.adapter.pss;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.profile.Profile;
import de.quadato.lupusec.core.adapter.SilentSenderBase;

import java.lang.ref.WeakReference;

class SilentSender extends SilentSenderBase
{
  /**
   * Because this is a weak reference, a callback that nothing else holds can be collected before
   * the request ends; getCallback then yields null and no result is reported.
   */
  public WeakReference<SuccessCallback> callbackRef;
  
  @Override
  public void finalize() throws Throwable
  {
    if (this.callbackRef != null)
    {
      this.callbackRef.clear();
      this.callbackRef = null;
    }
    
    super.finalize();
  }
  
  @Override
  public void onFinished(int result)
  {
    // The callback is read before the reference is cleared so it is not lost. After clearing, a
    // second onFinished call would find no callback and report nothing.
    SuccessCallback callback = getCallback();
    
    if (this.callbackRef != null)
    {
      this.callbackRef.clear();
      this.callbackRef = null;
    }
    
    // Only HTTP 200 counts as success; every other value reports false.
    boolean success = result == 200;
    
    if (callback != null)
    {
      callback.onFinished(success);
    }
  }
  
  public SilentSender(@NonNull IAdapter adapter, @Nullable Profile profile, SuccessCallback callback)
  {
    super(adapter, profile);
    
    if (callback != null)
    {
      this.callbackRef = new WeakReference<>(callback);
    }
  }
  
  public final SuccessCallback getCallback()
  {
    return this.callbackRef != null ? this.callbackRef.get() : null;
  }
  
  /**
   * Both static helpers pass a null callback, so the caller never learns whether the send
   * succeeded.
   */
  public static void sendSilently(@NonNull IAdapter adapter, @NonNull Profile profile, @NonNull String path, @NonNull String data)
  {
    SilentSenderBase.SendDataSilently(new SilentSender(adapter, profile, null), path, data, SilentSenderBase.Mode.Default);
  }
  
  public static void sendSilentlyWithMode(@NonNull IAdapter adapter, @NonNull Profile profile, @NonNull String path, @NonNull String data, @NonNull SilentSenderBase.Mode mode)
  {
    SilentSenderBase.SendDataSilently(new SilentSender(adapter, profile, null), path, data, mode);
  }
  
  public interface SuccessCallback
  {
    void onFinished(boolean success);
  }
}
