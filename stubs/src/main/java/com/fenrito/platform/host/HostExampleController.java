// Stand-in for the maker's platform: the host's part of the engines that call the module's plug-ins (tree component, form
// designer, form renderer, list and query service, query designer, search server, form data saving). Each endpoint takes
// a JSON body, calls the plug-in as its engine would, and answers what the plug-in gives.
package com.fenrito.platform.host;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenrito.dynamicform.helper.IFormDataDelete;
import com.fenrito.dynamicform.helper.IFormDataSave;
import com.fenrito.dynamicform.helper.IFormDefineSave;
import com.fenrito.dynamicform.render.IDynamicFormAuthorityRender;
import com.fenrito.pacp.appmodule.service.impl.PacpFromDefineSaveImpl;
import com.fenrito.platform.common.component.queryservice.authoritycontrol.IDynamicQueryAuthorityRender;
import com.fenrito.platform.common.component.queryservice.design.service.IDynamicQuery4OffStaffService;
import com.fenrito.platform.common.component.queryservice.model.ConfigVO;
import com.fenrito.platform.common.component.queryservice.model.ExecuteQueryVO;
import com.fenrito.platform.common.component.tree.service.ITree;
import com.fenrito.platform.search.function.services.ISearchIndexService;

@Controller
@RequestMapping("/host")
@SuppressWarnings("unchecked")
public class HostExampleController {

	/**
	 * The list engine's value objects are read and written by their fields.
	 */
	private static final ObjectMapper FIELDS = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	@Resource(name = "AppModuleService")
	private ITree<Map<String, Object>> tree;

	@Autowired
	private AutowireCapableBeanFactory beanFactory;

	@Autowired
	private IDynamicFormAuthorityRender formRender;

	@Autowired
	private IDynamicQueryAuthorityRender queryRender;

	@Autowired
	private IDynamicQuery4OffStaffService querySql;

	@Resource(name = "DefaultGetSearchDataServiceImpl")
	private ISearchIndexService searchData;

	@Resource(name = "DefaultPacpFormDataSaveImpl")
	private IFormDataSave formDataSave;

	@Resource(name = "DefaultPacpFormDataSaveImpl")
	private IFormDataDelete formDataDelete;

	@RequestMapping("/tree")
	@ResponseBody
	public List<Map<String, Object>> tree(@RequestBody Map<String, Object> params) {
		return tree.getTreeData(params);
	}

	/**
	 * A form definition published ({GTB, MBMC, dataSource}); operation insert or update.
	 */
	@RequestMapping("/formdefine/{operation}")
	@ResponseBody
	public int formDefine(@PathVariable String operation, @RequestBody Map<String, Object> params) throws Exception {
		IFormDefineSave save = beanFactory.createBean(PacpFromDefineSaveImpl.class);
		return "insert".equals(operation) ? save.insertAfter(params) : save.updateAfter(params);
	}

	/**
	 * {params, formData: {MODELJSON}}; answers the MODELJSON the form is rendered with.
	 */
	@RequestMapping(value = "/formrender", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public String formRender(@RequestBody Map<String, Object> body) {
		Map<String, Object> formData = (Map<String, Object>) body.get("formData");
		formRender.render((Map<String, Object>) body.get("params"), formData);
		return (String) formData.get("MODELJSON");
	}

	/**
	 * {params, config: {listConfig: {buttons, columns}}}; answers the configuration the list is shown with.
	 */
	@RequestMapping(value = "/listrender", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public String listRender(@RequestBody Map<String, Object> body) throws Exception {
		ConfigVO config = FIELDS.convertValue(body.get("config"), ConfigVO.class);
		return FIELDS.writeValueAsString(queryRender.render((Map<String, Object>) body.get("params"), config));
	}

	/**
	 * The query's parameters; answers the conditions the authority adds to it.
	 */
	@RequestMapping(value = "/queryrender", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public String queryRender(@RequestBody Map<String, Object> params) throws Exception {
		return FIELDS.writeValueAsString(queryRender.render(params, new ExecuteQueryVO()).getConditions());
	}

	@RequestMapping("/querysql")
	@ResponseBody
	public Map<String, Object> querySql(@RequestBody Map<String, Object> params) {
		return querySql.getSql(params);
	}

	@RequestMapping("/searchdata")
	@ResponseBody
	public List<Map<String, Object>> searchData(@RequestBody Map<String, Object> params) {
		return searchData.getDataList(params);
	}

	/**
	 * A record saved or deleted ({recordInfo: "{template_id, record_id}"}); operation insert, update or delete.
	 */
	@RequestMapping("/formdata/{operation}")
	@ResponseBody
	public int formData(@PathVariable String operation, @RequestBody Map<String, Object> params) throws Exception {
		if ("delete".equals(operation)) {
			return formDataDelete.deletetAfter(params);
		}
		return "insert".equals(operation) ? formDataSave.insertAfter(params) : formDataSave.updateAfter(params);
	}
}
