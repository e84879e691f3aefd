// Stand-in for the photo picker library's span type, which no registry serves.
package photopicker;

/**
 * Which of the picker's grids a span count is for.
 */
public enum SpanType {
    FOLDER_SPAN, DETAIL_SPAN
}
