/*
 * Results that the subscribe and unsubscribe tasks hand to onPostExecute.
 */
package de.quadato.dahua.push;

enum SubEnum {
   ERROR,
   NOT_SUPPORT_GOOGLE_SERVICE,
   SUB_SUCCESS,
   SUB_FAILED,
   UNSUB_SUCCESS,
   UNSUB_FAILED
}
