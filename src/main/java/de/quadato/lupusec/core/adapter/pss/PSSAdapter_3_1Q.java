package de.quadato.lupusec.core.adapter.pss;

import android.graphics.Point;

import androidx.annotation.Keep;

import de.quadato.common.core.adapter.sensor.PlayState;
import de.quadato.common.types.BasicNameValuePair;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.ISensorDataSetter;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.fragments.xt.sensorstatus.SonosDataChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * PSS interface for Lupus XT2/3
 *
 * @firmware 0.0.3.1Q
 */
@MinimumXT2Firmware("0.0.3.1Q")
@MinimumXT3Firmware("0.1.3.1Q")
@Keep
@SuppressWarnings("unused")
public class PSSAdapter_3_1Q extends PSSAdapter_2_18N implements IPSSAdapter_3_1Q {
  /**
   * Fill the entry from the PSS result
   *
   * @param entry  Entry to fill
   * @param result PSS result
   * @throws Exception If the result cannot be read
   */
  @Override
  public void fillEntry(PSSEntry entry, JSONObject result) throws Exception {
    // The base fields are filled first. Every branch below writes a value, so a result without hue
    // keys leaves caps and mode at -1 and XY at null.
    super.fillEntry(entry, result);
    if (result.has("hue_color_cap")) {
      // A caps value that is present but cannot be parsed becomes 0. A missing key gives -1, so
      // the two cases stay apart.
      final int hueCaps = StringUtil.TryParse(result.getString("hue_color_cap"), 0);
      entry.setHueCaps(hueCaps);
    } else {
      entry.setHueCaps(-1);
    }
    if (result.has("hue_cmode")) {
      final int hueMode = StringUtil.TryParse(result.getString("hue_cmode"), -1);
      entry.setHueMode(hueMode);
    } else {
      entry.setHueMode(-1);
    }
    // Both coordinates must be present and must parse. If either fails, XY is cleared rather than
    // half set. A real -1 coordinate cannot be told apart from a parse failure.
    if (result.has("hue_cie_x") && result.has("hue_cie_y")) {
      final int x = StringUtil.TryParse(result.getString("hue_cie_x"), -1);
      final int y = StringUtil.TryParse(result.getString("hue_cie_y"), -1);
      if (x != -1 && y != -1) {
        entry.setHueXY(new Point(x, y));
      } else {
        entry.setHueXY(null);
      }
    } else {
      entry.setHueXY(null);
    }
  }

  /**
   * Send next title of the sonos sensor
   * https://box/action/sonosPost?id=...&action=Next
   *
   * @param sensor Sonos sensor to use
   */
  @Override
  public void sendSonosNext(ISensorDataSetter sensor) {
    // A null sensor is ignored: no event is posted and no request is sent. The other Sonos
    // commands do the same.
    if (sensor == null) {
      return;
    }

    final List<BasicNameValuePair> details = new ArrayList<>();
    details.add(new BasicNameValuePair("id", sensor.getSensorId()));
    details.add(new BasicNameValuePair("action", "Next"));

    final String buildDetails = buildPostString(details);
    // Listeners are notified before the request goes out, so they see the command immediately
    // rather than after the box answers.
    EventBus.getDefault().post(new SonosDataChangedEvent());
    sendDataSilently("/action/sonosPost", buildDetails);
  }

  /**
   * Send pause command to the sonos sensor
   * https://box/action/sonosPost?id=...&action=Pause
   *
   * @param sensor Sonos sensor to use
   */
  @Override
  public void sendSonosPause(ISensorDataSetter sensor) {
    if (sensor == null) {
      return;
    }

    // The play state is set locally before the request, with the same hold value of 3500 used by
    // every Sonos command here. Next and Previous set no local state.
    sensor.setPlaystate(PlayState.Paused, 3500);

    final List<BasicNameValuePair> details = new ArrayList<>();
    details.add(new BasicNameValuePair("id", sensor.getSensorId()));
    details.add(new BasicNameValuePair("action", "Pause"));
    final String buildDetails = buildPostString(details);
    EventBus.getDefault().post(new SonosDataChangedEvent());
    sendDataSilently("/action/sonosPost", buildDetails);
  }

  /**
   * Send play command to the sonos sensor
   * https://box/action/sonosPost?id=...&action=Play
   *
   * @param sensor Sonos sensor to use
   */
  @Override
  public void sendSonosPlay(ISensorDataSetter sensor) {
    if (sensor == null) {
      return;
    }

    sensor.setPlaystate(PlayState.Playing, 3500);

    final List<BasicNameValuePair> details = new ArrayList<>();
    details.add(new BasicNameValuePair("id", sensor.getSensorId()));
    details.add(new BasicNameValuePair("action", "Play"));
    final String buildDetails = buildPostString(details);
    EventBus.getDefault().post(new SonosDataChangedEvent());
    sendDataSilently("/action/sonosPost", buildDetails);
  }

  /**
   * Send previous title of the sonos sensor
   * https://box/action/sonosPost?id=...&action=Previous
   *
   * @param sensor Sonos sensor to use
   */
  @Override
  public void sendSonosPrevious(ISensorDataSetter sensor) {
    if (sensor == null) {
      return;
    }

    final List<BasicNameValuePair> details = new ArrayList<>();
    details.add(new BasicNameValuePair("id", sensor.getSensorId()));
    details.add(new BasicNameValuePair("action", "Previous"));

    final String buildDetails = buildPostString(details);
    EventBus.getDefault().post(new SonosDataChangedEvent());
    sendDataSilently("/action/sonosPost", buildDetails);
  }

  /**
   * Send stop command to the sonos sensor
   * https://box/action/sonosPost?id=...&action=Stop
   *
   * @param sensor Sonos sensor to use
   */
  @Override
  public void sendSonosStop(ISensorDataSetter sensor) {
    if (sensor == null) {
      return;
    }

    sensor.setPlaystate(PlayState.Stopped, 3500);

    final List<BasicNameValuePair> details = new ArrayList<>();
    details.add(new BasicNameValuePair("id", sensor.getSensorId()));
    details.add(new BasicNameValuePair("action", "Stop"));
    final String buildDetails = buildPostString(details);
    EventBus.getDefault().post(new SonosDataChangedEvent());
    sendDataSilently("/action/sonosPost", buildDetails);
  }

  /**
   * Send volume command to the sonos sensor
   * https://box/action/sonosPost?id=...&action=Volume&volume=...
   *
   * @param sensor Sonos sensor to use
   * @param volume Volume
   */
  @Override
  public void sendSonosVolume(ISensorDataSetter sensor, int volume) {
    if (sensor == null) {
      return;
    }

    // The volume is applied locally with the same 3500 hold. Unlike the transport commands, no
    // SonosDataChangedEvent is posted here.
    sensor.setVolume(volume, 3500);

    final List<BasicNameValuePair> details = new ArrayList<>();
    details.add(new BasicNameValuePair("id", sensor.getSensorId()));
    details.add(new BasicNameValuePair("action", "Volume"));
    details.add(new BasicNameValuePair("volume", String.valueOf(volume)));
    sendDataSilently("/action/sonosPost", buildPostString(details));
  }

}
