// Stand-in for the maker's platform: renders a record of a form; in the stored-data mode, the record's data as JSON.
package com.fenrito.dynamicform.render;

import com.fenrito.dynamicform.entity.Form;
import com.fenrito.dynamicform.entity.FormData;
import com.fenrito.platform.common.utils.helper.JsonHelper;

public class FormRenderManager {
	private Form form;
	private FormData formData;
	private RenderElementHistoryData render;

	public void setForm(Form form) {
		this.form = form;
	}

	public void setFormData(FormData formData) {
		this.formData = formData;
	}

	public void setRender(RenderElementHistoryData render) {
		this.render = render;
	}

	public String render() {
		if (form == null || formData == null || render == null) {
			throw new IllegalStateException("表单、表单数据与渲染方式都须设置");
		}
		return JsonHelper.parseObject(formData.getData());
	}
}
