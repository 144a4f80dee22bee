package de.quadato.common.types.web;

/**
 * The constants are plain header names that can also serve as map keys, as HttpAuth does for
 * Connection and Range. getValue is declared as HttpHeaderValue whatever T is, so implementations
 * return the value without narrowing it to T.
 */
public interface HttpHeader<T extends HttpHeaderValue> {

    /**
     * Http Accept: media types acceptable for the response
     */
    String Accept = "Accept";
    /**
     * Http Accept-Encoding: content codings acceptable for the response
     */
    String AcceptEncoding = "Accept-Encoding";
    /**
     * Http Accept-Ranges: bytes, If the server supports byte ranges (for the purpose of download resumption), a RESTful API response should have this header field set
     */
    String AcceptRanges = "Accept-Ranges";
    /**
     * Http Authorization: [Basic|Digest|OAuth] credential data
     */
    String Authorization = "Authorization";
    /**
     * Http Cache-Control: [no-cache|no-store], no-cache means "do not use the cache to satisfy the request", no-store means "actively delete from cache if present". Or [max-age=int, maxage in seconds]
     */
    String CacheControl = "Cache-Control";
    /**
     * Http Connection: [keep-alive|close], A client should specify the Connection field in its request to tell the server whether it will keep the connection alive
     */
    String Connection = "Connection";
    /**
     * Http Content-Length: int, in bytes.
     */
    String ContentLength = "Content-Length";
    /**
     * Http Content-Range: bytes start-end/complete-length, in bytes.
     */
    String ContentRange = "Content-Range";
    /**
     * Http Content-Type: Indicates media type, possibly with encoding specification
     */
    String ContentType = "Content-Type";
    /**
     * Http Range: bytes=start-end, in bytes.
     */
    String Range = "Range";
    /**
     * Http WWW-Authenticate: [Basic|Digest] authentication challenge
     */
    String WWWAuthenticate = "WWW-Authenticate";
    /**
     * Http X-Token
     */
    String XToken = "X-Token";

    /**
     * Get header key.
     * @return Represents header key.
     */
    String getKey();

    /**
     * Get header value.
     * @return Represents header value.
     */
    HttpHeaderValue getValue();
}
