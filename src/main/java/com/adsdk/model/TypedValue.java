/*
 * Plain mutable holder of a label with integer type and priority.
 */
package com.adsdk.model;

public class TypedValue {
    public String label;
    public int type;
    public int priority;
}
