/*
 * Holds two constant arrays of attribute ids, one with a single entry and one with twenty-one, as
 * static fields of a class that cannot be instantiated.
 */
package app.data;

/**
 * Attribute id arrays.
 */
public abstract class AttrIds {

    public static final int[] squareByAttrs = new int[] {
            2130968607
    };

    public static final int[] styleAttrs = new int[] {
            2130968577,
            2130968578,
            2130968589,
            2130968590,
            2130968591,
            2130968592,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968597,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968606,
            2130968608,
            2130968609,
            2130968610,
    };
}
