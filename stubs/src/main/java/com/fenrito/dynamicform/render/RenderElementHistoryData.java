// Stand-in for the maker's platform: the render mode that shows a record's stored data.
package com.fenrito.dynamicform.render;

public class RenderElementHistoryData {
}
