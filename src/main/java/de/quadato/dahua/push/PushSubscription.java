/*
 * Represents one push registration on a device, identified only by its registration id; the
 * constructor rejects a null id. The platform is inferred from the characters in the id.
 * unregister works through the owning DahuaPushNotification: it calls unregister when the id
 * matches the one GCMHelper has stored on this device, and unregisterById otherwise.
 */
package de.quadato.dahua.push;

import android.content.Context;

import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.core.push.PushType;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;

import java.util.List;
import java.util.Objects;

public final class PushSubscription {
   public final DahuaPushNotification notification;
   public final PushType pushType;
   public final String registrationId;

   public PushSubscription(DahuaPushNotification notification, String registrationId) {
      if (registrationId == null) {
         throw new IllegalArgumentException("registrationId is null");
      }
      this.notification = notification;
      this.registrationId = registrationId;
      // Android is chosen only when the id contains both ':' and '_'. For example, "ab:c_d" gives
      // Android, while "ab:cd" or "abcd" gives IOS.
      final List<Character> registrationIdChars = CollectionsUtil.GetList(registrationId.toCharArray());
      final List<Character> googleTokenChars = CollectionsUtil.GetList(new Character[]{':', '_'});
      final boolean isGoogleToken = CollectionsUtil.ContainsAll(registrationIdChars, googleTokenChars);
      this.pushType = isGoogleToken ? PushType.Android : PushType.IOS;
   }

   @Override
   public boolean equals(final Object o) {
      if (this == o) return true;
      if (!(o instanceof PushSubscription)) return false;
      final PushSubscription that = (PushSubscription) o;
      // Equality and hashCode use only registrationId, so two subscriptions with the same id but
      // different notifications compare equal.
      return Objects.equals(registrationId, that.registrationId);
   }

   public boolean isCurrent() {
      Context context = ApplicationContextProvider.GetContext();
      // Returns false when no application context is available, even if the id would match.
      return context != null && StringUtil.Equals(GCMHelper.GetStoredRegistrationId(context), registrationId);
   }

   public boolean unregister() {
      try {
         // Any exception from either unregister path is caught and turned into false instead of
         // being thrown.
         if (this.isCurrent()) {
            this.notification.unregister();
         } else {
            this.notification.unregisterById(registrationId);
         }
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   @NonNull
   public String getRegistrationId() {
      return registrationId;
   }

   public PushType getType() {
      return pushType;
   }

   @Override
   public int hashCode() {
      return Objects.hash(registrationId);
   }

   @Override
   @NonNull
   public String toString() {
      return "PushSubscription{" +
             "type='" + pushType + '\'' +
             ", id=" + registrationId +
             '}';
   }
}
