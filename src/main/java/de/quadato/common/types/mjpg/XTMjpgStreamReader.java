/*
 * Picks the parser mode from the stream URL at construction. URLs matching one of the listed CGI
 * paths keep automatic selection. Every other URL is fixed to Full, because negotiatedOption then
 * overrides evaluate().
 */
package de.quadato.common.types.mjpg;

import androidx.annotation.NonNull;

import java.io.InputStream;

public class XTMjpgStreamReader extends MjpgStreamReader implements AutoNegotiate {

    public final MjpgOptions options;
    public MjpgParserOption negotiatedOption;

    public XTMjpgStreamReader(@NonNull InputStream inputStream, MjpgOptions options, MjpgParserOption parserOption) {
        super(inputStream, parserOption);
        this.options = options;
        // options is assigned first because negotiate() reads its URL.
        negotiate();
    }

    public XTMjpgStreamReader(@NonNull InputStream inputStream, MjpgOptions options) {
        super(inputStream, MjpgParserOption.Auto);
        this.options = options;
        negotiate();
    }

    @Override
    @NonNull
    public MjpgParserOption negotiate() {
        resetParser();
        final MjpgParserOption current = getCurrent();
        if (current == MjpgParserOption.Auto) {
            String url = options.getUrl();
            if ((!url.contains("CGIStream.cgi") || !url.contains("cmd=GetMJStream")) && !url.contains("/cgi-bin/mjpg/video.cgi") && !url.contains("/GetData.cgi"))
                negotiatedOption = MjpgParserOption.Full;
        }
        return evaluate();
    }

    @Override
    public MjpgParserOption evaluate() {
        if (negotiatedOption == null)
            return super.evaluate();
        return negotiatedOption;
    }

    @Override
    public MjpgParserOption getCurrent() {
        // Returns the inherited current field, which auto switching still updates even while
        // negotiatedOption decides the mode.
        return current;
    }

    @NonNull
    public MjpgOptions getOptions() {
        return options;
    }
}
