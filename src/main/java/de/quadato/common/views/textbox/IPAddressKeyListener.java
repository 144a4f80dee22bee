/*
 * Limits a TextBox to one number from 0 to 255 made of digits, and moves on by sending synthetic
 * key events to that TextBox. filter works out the text as it would read after the edit.
 * Insertions are accepted only if the result is one to three digits. A typed dot never enters the
 * text; it sends ENTER or ESCAPE, chosen by the box's Integer tag. Backspace in an empty box sends
 * DEL.
 */
package de.quadato.common.views.textbox;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import de.quadato.common.util.StringUtil;

/**
 * An IP address key listener for editText.
 */
class IPAddressKeyListener extends NumberKeyListener
{
   public final TextBox textBox;
   /** A list of accepted key characters. */
   public static final char[] ACCEPTED_CHARS =
         new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.'};

   public IPAddressKeyListener(TextBox textBox) {
      this.textBox = textBox;
   }

   @SuppressWarnings("all")
   @Override
   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      // For example, dest "19" with dstart = dend = 2 and source "2" gives value "192".
      final String firstPart = dest.toString().substring(0, dstart);
      final String center = source.subSequence(start, end).toString();
      final String secondPart = dest.toString().substring(dend);
      final String value = firstPart + center + secondPart;

      // An edit that leaves the non-empty trimmed text unchanged is dropped.
      if(this.textBox.getText().toString().trim().equals(value) && value.length() > 0)
         return "";

      if (end > start) {
         if(value.contains(".")) {
            if (textBox != null && textBox.getTag() instanceof Integer) {
               if((Integer)textBox.getTag() < 3) {
                  textBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                  textBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
               } else {
                  textBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
                  textBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE));
               }
            }
            return "";
         } else if(!value.matches("^\\d{1,3}")) {
            return "";
         }

         // This parse cannot fail, because value holds only one to three digits, so it is at most
         // 999.
         int part = Integer.valueOf(value);
         if(part > 255)
            return "";
         else if(part > 25) {
            this.textBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            this.textBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
         }

         // Null keeps the inserted characters as typed.
         return null;
      } else if(StringUtil.IsNullOrEmpty(value) && StringUtil.IsNullOrEmpty(dest.toString())){
         this.textBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
         this.textBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
      }
      // The source of a deletion is empty, so returning an empty string lets the deletion go
      // through.
      return "";
   }

   @Override
   public int getInputType() {
      return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
   }

   @NonNull
   @Override
   public char[] getAcceptedChars() {
      return ACCEPTED_CHARS;
   }

}
