/*
 * Returns this device's push registration id, and when no fresh id is stored it starts an
 * asynchronous registration and blocks until that registration reports back. getRegistrationId
 * resets a flag guarded by lock, calls GCMHelper.RegisterAsync with a RegistrationCallback, then
 * waits on lock until the callback's notifyRegistered sets the flag or the timeout passes. The id
 * is then read from ProfilesManager rather than taken from the callback. Because it can block for
 * up to 10 s, the callers in this package use it from background work.
 */
package de.quadato.dahua.push;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.types.profile.ProfilesManager;

class PushHelper {
   public static PushHelper INSTANCE;
   @SuppressLint("UseValueOf")
   public final Boolean lock = new Boolean(false);
   // Guarded by lock; set once a registration has been reported.
   private boolean registered;

   public PushHelper() {}

   /**
    * Creates the single instance on first use; synchronized so that concurrent first calls cannot
    * create two instances.
    */
   public static synchronized PushHelper getInstance() {
      if (INSTANCE == null) {
         INSTANCE = new PushHelper();
      }
      return INSTANCE;
   }

   @Nullable
   public String getRegistrationId(Context context) {
      if (context == null) {
         context = ApplicationContextProvider.GetContext();
      } else {
         context = context.getApplicationContext();
      }
      if (context == null) {
         return null;
      }
      String id = GCMHelper.GetStoredRegistrationId(context);

      // check if registered id is still valid
      long now = System.currentTimeMillis();
      // Reads the stored registration's timestamp. When no "time" entry exists it defaults to now,
      // so delta is 0 and the id counts as fresh.
      long creationMs = context.getSharedPreferences(
          "com.google.android.c2dm",
          Context.MODE_PRIVATE
      ).getLong("time", now);
      long delta = now - creationMs;
      long validForMs = 2592000000L;
      // An id older than 2,592,000,000 ms (30 days) is discarded. For example, a delta of
      // 2,592,000,001 gives 1 > 0 and forces re-registration.
      if (delta - validForMs > 0) {
         id = null;
      }
      if (id == null || id.equals("")) {
         id = null;
         // Cleared before registering so that a notification left over from an earlier round
         // cannot end this round's wait.
         synchronized (lock) {
            registered = false;
         }
         try {
            GCMHelper.RegisterAsync(context, new RegistrationCallback(this));
         } catch (Exception ex) {
            // Registration could not be started, and id is null at this point.
            return id;
         }
         {
            try {
               synchronized (lock) {
                  // Waits only until notifyRegistered, at most 10 s, and not at all if it already
                  // ran. The id is then read from ProfilesManager, so a timeout with nothing stored
                  // yields null.
                  if (!registered) {
                     lock.wait(10000);
                  }
               }
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
            String pushRegistrationId = ProfilesManager.GetPushRegistrationId();
            if (pushRegistrationId != null && pushRegistrationId.equals("") == false) {
               id = pushRegistrationId;
            }
         }
      }
      return id;
   }

   public void notifyRegistered() {
      synchronized (lock) {
         registered = true;
         lock.notify();
      }
   }

   public static class RegistrationCallback implements GCMHelper.GCMRegistrationListener {
      public final PushHelper helper;

      public RegistrationCallback(PushHelper helper) {
         this.helper = helper;
      }

      @Override
      public void sendRegistrationIdToBackend(@NonNull String registrationId) {
         if (helper != null) {
            helper.notifyRegistered();
         }
      }
   }
}
