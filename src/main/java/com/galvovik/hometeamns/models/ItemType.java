/*
 * Four constants naming item kinds: a section header and text, boolean and dropdown entries.
 */
package com.galvovik.hometeamns.models;

public enum ItemType {
    SECTION_HEADER,
    TEXT_TYPE,
    BOOLEAN_TYPE,
    DROPDOWN_TYPE
}
