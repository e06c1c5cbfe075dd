// Stand-in for the maker's platform: the list engine's hook that applies authority to a list page and its query.
package com.fenrito.platform.common.component.queryservice.authoritycontrol;

import java.util.Map;

import com.fenrito.platform.common.component.queryservice.model.ConfigVO;
import com.fenrito.platform.common.component.queryservice.model.ExecuteQueryVO;

public interface IDynamicQueryAuthorityRender {

	ConfigVO render(Map<String, Object> params, ConfigVO configVO);

	ExecuteQueryVO render(Map<String, Object> params, ExecuteQueryVO executeQueryVO);
}
