/* Stand-in for stickyheaders' adapter data handler (see StickyLayoutManager). */
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {
    List<?> getAdapterData();
}
