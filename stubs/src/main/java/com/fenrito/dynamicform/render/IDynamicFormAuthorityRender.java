// Stand-in for the maker's platform: the form renderer's hook that applies authority to a form's MODELJSON.
package com.fenrito.dynamicform.render;

import java.util.Map;

public interface IDynamicFormAuthorityRender {

	void render(Map<String, Object> params, Map<String, Object> formData);
}
