package de.quadato.common.types.web;

import androidx.annotation.NonNull;

import de.quadato.common.util.StringUtil;

import java.util.EnumSet;

/**
 * The enum describes methods of Http queries.
 */
public enum HttpMethod {

    /**
     * Unknown request
     */
    Other(null),

    /**
     * GET is used to request data from a “URL”.
     */
    Get("GET"),

    /**
     * POST is used to submit data to be processed to a specified “URL”.
     */
    Post("POST"),

    /**
     * PUT is used to save an object to a specified “URL”.
     */
    Put("PUT"),

    /**
     * UPDATE is used to update an object to a specified “URL”
     */
    Update("UPDATE"),

    /**
     * HEAD is used to request the HTTP headers for a specified “URL”.
     */
    Head("HEAD"),

    /**
     * DELETE is used to delete the specified “URL”.
     */
    Delete("DELETE");

    private final String value;

    HttpMethod(String method)
    {
        this.value = method;
    }

    /**
     * First tries the exact constant name, such as "Get". Then it tries a case-insensitive match
     * on the wire name, such as "get" or "GET". Null or no match yields Other.
     */
    public static @NonNull HttpMethod Parse(String method) {
        if (method == null) {
            return Other;
        }

        HttpMethod filetype = null;
        try {
            filetype = Enum.valueOf(HttpMethod.class, method);
        }
        catch (Throwable ignore){
        }
        if(filetype == null)
        {
            for (HttpMethod emptype : EnumSet.allOf(HttpMethod.class)) {
                if (StringUtil.Equals(method, emptype.toString(), true)) {
                    filetype = emptype;
                    break;
                }
            }
        }

        return (filetype != null) ? filetype : Other;
    }

    @NonNull
    @Override
    public String toString() {
        // Returns the wire name, for example "GET". For Other this is null.
        return value;
    }
}
