/*
 * Immutable name and value pair for an HTTP header, compared on both fields.
 */
package http;

import android.text.TextUtils;

public final class Header {
    public final String name;
    public final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }

    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && Header.class == o.getClass()) {
            Header that = (Header)o;
            // TextUtils.equals treats two nulls as equal. This matches hashCode, which counts a
            // null field as 0, so equal headers always share a hash.
            return TextUtils.equals(this.name, that.name) && TextUtils.equals(this.value, that.value);
        } else {
            return false;
        }
    }

    public int hashCode() {
        int result = this.name == null ? 0 : this.name.hashCode();
        result = 31 * result + (this.value == null ? 0 : this.value.hashCode());
        return result;
    }

    public String toString() {
        return "Header[name=" + this.name + ",value=" + this.value + "]";
    }
}
