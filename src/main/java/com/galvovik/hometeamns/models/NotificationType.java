/*
 * Two constants that tell a section header apart from a content entry.
 */
package com.galvovik.hometeamns.models;

public enum NotificationType {
    SECTION_HEADER,
    CONTENT_TYPE
}
