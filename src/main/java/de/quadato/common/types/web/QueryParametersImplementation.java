package de.quadato.common.types.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Keeps entries in insertion order. Names of the form "prefix:n" address the n-th entry whose name
 * starts with the prefix.
 */
class QueryParametersImplementation implements QueryParameters {

    private static final long serialVersionUID = 147602376830753L;
    private final ConcurrentArrayList<Entry> list = new ConcurrentArrayList<>();

    public QueryParametersImplementation() {
    }

    /**
     * Parses a URLEncoded QueryString into Parameterlist.
     *
     * @param query The URL encoded query string.
     * @return The QueryParameterList.
     * @throws MalformedURLException
     */
    public static QueryParametersImplementation parse(final String query) throws MalformedURLException {

        // split query string at "&" delimiter
        try {
            // split the single parameters
            final String[] parts = StringUtil.Split(query, "&");

            // initialize  the list
            final QueryParametersImplementation result = new QueryParametersImplementation();

            // process all parameters
            for (final String part : parts) {
                // split parameter in key and value and add to list
                final String[] subParts = StringUtil.Split(part, "=");

                // if there is a key and a value, add it to the list
                if (subParts.length == 2) {
                    // A blank key rejects the whole query. The failure is rethrown as
                    // IllegalArgumentException, not MalformedURLException.
                    if (StringUtil.IsNullOrWhitespace(subParts[0])) {
                        // Parts without exactly one "=" split are skipped silently, e.g. "a" or
                        // "a=b=c". Only values are URL-decoded; keys are kept as they are.
                        throw new Exception();
                    }
                    // decode the value
                    final String part2 = URLDecoder.decode(subParts[1]);

                    // finally add the entry
                    result.add(subParts[0], part2);
                }
            }

            // return the list
            return result;
        } catch (final Exception ex) {
            throw new IllegalArgumentException("query", ex);
        }
    }

    @Nullable
    public static String getFirstValue(@NonNull final List<QueryParametersImplementation.Entry> parameters, @NonNull final String name) {
        // Exact name match, first in list order. Returns null when nothing matches.
        for (final QueryParametersImplementation.Entry e : parameters) {
            if (StringUtil.Equals(e.getName(), name)) {
                return e.getValue();
            }
        }
        return null;
    }

    /**
     * Filters a list of name-value pairs by name, if the name to search for contains a ":".<br>
     * For all values which have the part before the ':' the same as the name searched for,
     * a name-value pair is contained in the returned list.
     *
     * @param parameters        The parameters to filter.
     * @param nameIncludingType The name of the parameters to get, containing an index at the end if an item is searched for in a set.
     * @return A list of name-value pairs, filtered by the set-name.
     */
    @NonNull
    public static List<QueryParametersImplementation.Entry> filterByNamePrefix(
            @NonNull final List<QueryParametersImplementation.Entry> parameters,
            @NonNull final String nameIncludingType) {
        // cut off the part behind the last ":"
        final String typeName = StringUtil.BeforeLast(nameIncludingType, ":");

        // filter by the type name, or return an empty list if there is none
        return typeName != null ? CollectionsUtil.Where(parameters, e -> QueryParametersImplementation.startsWithName(typeName, e))
                : Collections.emptyList();
    }

    /**
     * Returns -1 unless the name contains ":" and ends in digits that parse. Example: "item:2"
     * gives 2, "item" gives -1.
     */
    public static int getIndex(final String name) {
        if (name.contains(":")) {
            final String indexString = StringUtil.GetNumericEnding(name);
            // If the digits fail to parse, TryParse gives -1, so the name is treated as unindexed.
            if (!StringUtil.IsNullOrEmpty(indexString)) {
                return StringUtil.TryParse(indexString, -1);
            }
        }
        return -1;
    }

    /**
     * Adds the specified parameter to the list.
     *
     * @param name  The name of the parameter to add.
     * @param value The value of the parameter to add.
     * @return null, or the old value if there was one
     */
    @Override
    @Nullable
    public String add(final String name, final String value) throws IndexOutOfBoundsException {
        // Throws IllegalArgumentException for null, even though the signature declares
        // IndexOutOfBoundsException.
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }

        // get the index part
        final int index = getIndex(name);

        // if there is no index, just simply add to the list
        if (index < 0) {
            // Unindexed names are appended, even when the name already exists, so duplicates are
            // allowed.
            list.add(new QueryParametersImplementation.Entry(name, value));
            return null;
        }
        // otherwise (an indexed item)
        // -> if the index is still within the range of items with the same root name, replace it
        else {
            // An index can only replace an existing entry, never append one. Example: with
            // "item:0=a" and "item:1=b", adding "item:1" with "c" returns "b", while adding
            // "item:2" throws "item:index > 1".
            final List<QueryParametersImplementation.Entry> filteredValues = filterByNamePrefix(list, name);

            // check index for range
            if (index >= filteredValues.size()) {
                throw new IndexOutOfBoundsException(StringUtil.BeforeLast(name, ":") + ":index > " + (filteredValues.size() - 1));
            }

            // the value exists, overwrite it
            return Entry.replaceValue(filteredValues.get(index), value);
        }
    }

    /**
     * Checks if an value to a name is existing.
     *
     * @param name The name of the field to check.
     * @return true, if there is an item with the given name existing.
     */
    @Override
    public boolean contains(final String name) {
        // A blank name gives false instead of throwing, unlike get and remove. An indexed name
        // checks its position among the prefix matches, and other names are checked by exact
        // match.
        return !StringUtil.IsNullOrWhitespace(name)
                // If there is an Index, check, whether this exists, or not.
                && ((getIndex(name) >= 0)
                // otherwise go the ordinal way
                ?
                // check if there are > index items
                getIndex(name)
                        < filterByNamePrefix(list, name).size()
                : getNames().contains(
                name));
    }

    /**
     * Gets a value from the list of parameters.
     *
     * @param name The name of the item to get.
     * @return The value of the item in the list (null, if not found)
     */
    @Override
    @Nullable
    public String get(final String name) {
        // check parameter
        if (name == null) {

            // exception
            throw new IllegalArgumentException("name is null");
        }

        // resolve index for key
        final int index = getIndex(name);

        // if there is an index, look up the indexed item
        if (index >= 0) {
            // get the list of items with indexes
            final List<QueryParametersImplementation.Entry> filteredValues = filterByNamePrefix(list, name);

            // if the index is within an valid range, use it to get the value
            if (index < filteredValues.size()) {
                // If the index is out of range, the full name, e.g. "item:5", is looked up
                // literally below.
                return filteredValues.get(index).getValue();
            }
        }

        // otherwise, get the first value with the requested name
        return getFirstValue(list, name);
    }

    @NonNull
    @Override
    public Iterator<QueryParameter> iterator() {
        // Callers iterate a read-only view and cannot change the list through it.
        return CollectionsUtil.<QueryParameter>GetReadOnlyList(list).iterator();
    }

    /**
     * Removes the specified parameter from the list.
     *
     * @param name The name of the parameter to remove.
     * @return The value of the removed entry.
     */
    @Override
    @Nullable
    public String remove(final String name) {
        // check parameter
        if (name == null) {

            // exception
            throw new IllegalArgumentException("name is null");
        }

        // get the index part
        final int index = getIndex(name);

        // if there is an index, remove the indexed item
        if (index >= 0) {
            // As in add, the index counts entries whose name begins with the text before the last
            // ":".
            final List<QueryParametersImplementation.Entry> filteredValues = filterByNamePrefix(list, name);

            if (index < filteredValues.size()) {
                // get the entry
                final QueryParametersImplementation.Entry entry = filteredValues.get(index);

                // finally remove the item
                if (list.remove(entry)) {
                    return entry.getValue();
                }

                // Reached when the entry vanished between lookup and removal.
                throw new IndexOutOfBoundsException(StringUtil.BeforeLast(name, ":") + ":index > " + (filteredValues.size() - 1));
            }
        }

        // otherwise just search for the first value with the "name"
        // and remove it from the list
        final QueryParametersImplementation.Entry entry = CollectionsUtil.First(list, e -> hasName(name, e));

        // remove it from the list, if it was found, and return its value
        // otherwise return null
        if (entry != null && list.remove(entry)) {
            return entry.getValue();
        }
        // Returns null when no entry has exactly this name.
        return null;
    }

    /**
     * Gets the QueryString from this QueryParameterList.
     *
     * @return The QueryString from this QueryParameterList.
     */
    @Override
    @NonNull
    public String toString() {
        // if the list has count > 0, convert it to a string
        if (size() > 0) {
            // result string array
            final QueryParametersImplementation.Entry[] entries = list.toArray(new QueryParametersImplementation.Entry[0]);
            final String[] stringParts = new String[entries.length];

            //for every parameter in list
            for (int i = 0; i < entries.length; i++) {
                // add key value to result string
                final QueryParametersImplementation.Entry entry = entries[i];
                if (entry != null) {
                    // Only values are URL-encoded. Names are written as they are, which mirrors
                    // parse.
                    stringParts[i] = entry.getName() + "=" + URLEncoder.encode(entry.getValue());
                }
            }

            // join the parts and return them
            return StringUtil.Join("&", stringParts);

            // otherwise return an empty string
        } else {
            return "";
        }
    }

    @Override
    public void clear() {
        list.clear();
    }

    @NonNull
    @Override
    public Set<String> getNames() {
        // Distinct names as an unmodifiable snapshot. Later changes to the list do not show up in
        // it.
        return Collections.unmodifiableSet(new ArraySet<>(CollectionsUtil.Select(list, QueryParameter::getName)));
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public int size() {
        return list.size();
    }

    /**
     * Indicates whether the name of the specified entry starts with the specified text.
     *
     * @param name The prefix to search for.
     * @param e    The entry to check.
     * @return True, if the entry's name starts with the given prefix.
     */
    public static boolean startsWithName(final String name, final QueryParametersImplementation.Entry e) {
        // A plain prefix test, so "item" also matches "items". Any name with that start counts
        // toward the index.
        return StringUtil.StartsWith(e.getName(), name);
    }

    public static boolean hasName(String name, Entry entry) {
        return entry != null && StringUtil.Equals(entry.getName(), name);
    }

    /**
     * The name is fixed after creation and only the value can change.
     */
    public static class Entry implements QueryParameter {
        public final String name;
        public String value;

        /**
         * Initializes an new entry.
         *
         * @param key   The key of the entry.
         * @param value The value of the entry.
         */
        public Entry(final String key, final String value) {
            // copy parameters
            this.name = key;
            this.value = value;
        }

        @Override
        public int hashCode() {
            // The hash depends on the mutable value, so an entry must not be changed while it sits
            // in a hash-based set.
            return Objects.hash(getName(), getValue());
        }

        /**
         * Test if an object is equals to this instance.
         *
         * @param obj The object to test.
         * @return True, if the two objects are equal by value.
         */
        @Override
        public boolean equals(final Object obj) {
            // If the target and the this object are both references to the same object,
            //  return true.
            if (obj == this) {
                return true;
            }

            // Compare the types, state and elements of the
            //  objects if the types are the same.
            if (obj instanceof QueryParametersImplementation.Entry) {
                final QueryParametersImplementation.Entry entry = (QueryParametersImplementation.Entry) obj;
                // Equality compares the "name=value" text, so two entries with the same name and
                // value are equal.
                return StringUtil.Equals(toString(), entry.toString());
            } // else types are different, return false.
            else {
                return false;
            }
        }

        /**
         * Gets the string representation ("name=value") of this entry.
         *
         * @return The string representation of this entry.
         */
        @Override
        @NonNull
        public String toString() {
            return getName() + "=" + getValue();
        }

        /**
         * Gets the Key of this entry.
         *
         * @return The Key of this entry.
         */
        @NonNull
        @Override
        public String getName() {
            return name;
        }

        /**
         * Gets the value of this entry.
         *
         * @return The value of this entry.
         */
        @NonNull
        @Override
        public String getValue() {
            return value;
        }

        /**
         * Sets the new value for this entry.
         *
         * @param value The new value for this entry.
         * @return The previous value for this entry.
         */
        @NonNull
        public final String setValue(@NonNull final String value) {
            // copy old value
            final String oldValue = this.value;

            // set the new value
            this.value = value;

            // return the old value
            return oldValue;
        }

        public static String replaceValue(final QueryParametersImplementation.Entry entry, final String value) {
            // Returns the previous value, which add passes back to its caller.
            return entry.setValue(value);
        }
    }

}
