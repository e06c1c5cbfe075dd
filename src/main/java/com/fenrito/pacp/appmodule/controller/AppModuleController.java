/*
 * Backs the application-module screens with three kinds of handlers. Page handlers only return
 * view paths. JSON handlers hand the request body map to the injected service and return its
 * result, reshaping it only for deletes. Exports and imports move a whole module as one
 * Java-serialized map inside a GZIP stream. An import reads that stream back through a filter,
 * isImportDataClass, that refuses any class outside a few JDK packages and only then passes the
 * map to the service.
 */
package com.fenrito.pacp.appmodule.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.pacp.appmodule.exception.AppModuleException;
import com.fenrito.pacp.appmodule.service.IAppModuleService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.queryservice.design.exception.DynamicQueryException;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * 应用模块Controller
 * 
 * 
 */
@Controller
@RequestMapping("/pacp/appmodule/controller/appmodulecontroller")
public class AppModuleController extends BaseController {

	/**
	 * Every data handler delegates to this service; the controller itself holds no per-request
	 * state.
	 */
	@Autowired
	private IAppModuleService appModuleService;

	/**
	 * 应用模块数据列表
	 * 
	 * @return
	 */
	@RequestMapping("/applistpage")
	public String appListPage() {
		return "/pacp/appmodule/appmodulelist";
	}

	/**
	 * 新建应用模块页面
	 * 
	 * @return
	 */
	@RequestMapping("/page")
	public String detailPage() {
		return "/pacp/appmodule/appmodule";
	}

	/**
	 * 编辑应用模块
	 * 
	 * @param model
	 * @param moduleXH
	 * @return
	 */
	@RequestMapping("/editpage/{moduleXH}")
	public String editPage(Model model, @PathVariable String moduleXH) {
		// Uses the same view as /page; the only difference is the moduleXH attribute, which comes
		// from the URL path segment.
		model.addAttribute("moduleXH", moduleXH);
		return "/pacp/appmodule/appmodule";
	}

	@RequestMapping("/dynamicformlistpage")
	public String dynamicFormListPage() {
		return "/pacp/appmodule/dynamicformlist";
	}

	@RequestMapping("/dynamicquerylistpage")
	public String dynamicQueryListPage() {
		return "/pacp/appmodule/dynamicquerylist";
	}

	@RequestMapping("/workflowdefinelistpage")
	public String workFlowDefineListPage() {
		return "/pacp/appmodule/workflowdefinelist";
	}

	/**
	 * 跳转到菜单管理页面
	 * 
	 * @return
	 */
	@RequestMapping("/modulemenu")
	public String moduleMenuPage() {
		return "/pacp/appmodule/menumanagement";
	}

	@RequestMapping("/commonlayoutlistpage")
	public String commonLayoutListPage() {
		return "/pacp/appmodule/pagelist";
	}

	/**
	 * 保存应用模块信息
	 * 
	 * @param param
	 * @return
	 * @throws AppModuleException
	 */
	@RequestMapping("/saveappmodule")
	@ResponseBody
	public Map<String, Object> saveAppmodule(@RequestBody Map<String, Object> param) throws AppModuleException {
		// The request body goes to the service unchanged, so the service decides between insert
		// and update and builds the reply map.
		return this.appModuleService.saveAppModule(param);
	}

	@RequestMapping("/queryappmodules")
	@ResponseBody
	public Map<String, List<Map<String, Object>>> queryAppModules(@RequestBody Map<String, Object> param)
			throws AppModuleException {
		return this.appModuleService.queryAppModules(param);
	}

	/**
	 * 根据应用模块主键获得应用模块详细信息
	 * 
	 * @throws AppModuleException
	 */
	@RequestMapping("/getappmodulebyid")
	@ResponseBody
	public Map<String, Object> getAppModuleById(@RequestBody Map<String, Object> param) throws AppModuleException {
		return this.appModuleService.getAppModuleById(param);
	}

	@RequestMapping("/querydynaformlist")
	@ResponseBody
	public PlatformPageInfo<Map<String, Object>> queryDynaFormList(@RequestBody Map<String, Object> param)
			throws AppModuleException {
		return this.appModuleService.queryDynaFormList(param);
	}

	@RequestMapping("/queryworkflowlist")
	@ResponseBody
	public PlatformPageInfo<Map<String, Object>> queryWorkFlowList(@RequestBody Map<String, Object> param)
			throws AppModuleException {
		return this.appModuleService.queryWorkFlowList(param);
	}

	@RequestMapping("/getformconfig")
	@ResponseBody
	public PageInfo<Map<String, Object>> getFormConfig(@RequestBody Map<String, Object> param)
			throws DynamicQueryException {
		return this.appModuleService.getFormConfig(param);
	}

	/**
	 * @title：deleteAppModule
	 * @description: 删除
	 * @param:
	 * @return:Map<String,Object>
	 * @throws AppModuleException
	 */
	@RequestMapping("/deleteAppModule")
	@ResponseBody
	public Map<String, Object> deleteAppModule(@RequestBody Map<String, Object> info) throws AppModuleException {
		// The service result is wrapped by the inherited getResultMap rather than returned
		// directly, unlike the other JSON handlers here.
		return this.getResultMap((this.appModuleService.deleteAppModule(info)));
	}

	/**
	 * 删除流程
	 * 
	 * @param param
	 * @throws DynamicQueryException
	 */
	@RequestMapping("/delworkflow")
	@ResponseBody
	public Map<String, Object> delWorkFlow(@RequestBody Map<String, Object> param) throws DynamicQueryException {
		// 流程编号列表
		List<String> flowTypes = (List<String>) param.get("LCBH");
		// 删除流程的数量
		int size = flowTypes.size();
		// 删除后返回的数量
		int count = this.appModuleService.delWorkFlow(flowTypes);
		// The message compares the requested count with the service's return value, for example
		// size 3 and count 2 gives the partial-completion message with [3] and [2].
		String message = "";
		if (count == size) {
			message = "共删除了" + count + "个流程!";
		} else {
			message = "共需要删除[" + size + "]个流程信息,实际完成删除[" + count + "]个!";
		}
		// A fresh map replaces the request body, so the response carries only resp_msg. The body
		// must contain an LCBH list, because size() is called on it.
		param = new HashMap<String, Object>();
		param.put("resp_msg", message);
		return param;
	}

	/**
	 * 获得当前用户常用图标
	 * 
	 * @param param
	 * @return
	 * @throws AppModuleException
	 */
	@RequestMapping("/getmenuvisits")
	@ResponseBody
	public List<Map<String, Object>> getMenuVisits(@RequestBody Map<String, Object> param) throws AppModuleException {
		return this.appModuleService.getMenuVisits(param);
	}

	/**
	 * 根据应用模块获得应用数据统计情况
	 * 
	 * @param params
	 * @return
	 * @throws AppModuleException
	 */
	@RequestMapping(value = "/getstatisticsdata", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> getStatisticsData(@RequestBody Map<String, Object> params)
			throws AppModuleException {
		return this.appModuleService.queryStatisticsData(params);
	}

	/**
	 * @title：getIconList
	 * @description: 获得图标库信息
	 * @param:
	 * @return:Map<String,Object>
	 * @throws AppModuleException
	 */
	@RequestMapping(value = "/geticonlist", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> getIconList(@RequestBody Map<String, Object> params) throws AppModuleException {
		return this.appModuleService.getIconList(params);
	}

	/**
	 * 导出
	 * 
	 * @throws Exception
	 */
	@RequestMapping("/exports")
	@ResponseBody
	public void exports() throws Exception {
		// XH comes from the query string, not a JSON body, so a plain link can trigger the
		// download.
		String xh = this.getRequest().getParameter("XH");
		Map<String, Object> param = new HashMap<>();
		param.put("XH", xh);
		Map<String, Object> results = this.appModuleService.exports(param);

		// The attachment file name is the XH value plus the .rar extension, although the content
		// is a GZIP-wrapped Java serialization stream.
		this.getResponse().setHeader("Content-Disposition", "attachment;filename=" + xh + ".rar");
		OutputStream os = this.getResponse().getOutputStream();
		// The write chain runs from the result map through ObjectOutputStream and GZIPOutputStream
		// to the servlet output stream; imports reads the same layering in reverse.
		GZIPOutputStream zos = new GZIPOutputStream(os);
		ObjectOutputStream dos = new ObjectOutputStream(zos);
		try {
			dos.writeObject(results);
			dos.flush();
			zos.flush();
			// finish() writes the GZIP trailer before the streams are closed; without it the
			// client could receive a truncated archive.
			zos.finish();
			os.flush();
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "导出异常：" + e.getMessage(), e);
			// Any write failure is logged and rethrown as DynamicQueryException, so the client
			// gets an error instead of a partial file.
			throw new DynamicQueryException(e);
		} finally {
			os.close();
			dos.close();
			zos.close();
		}
	}

	/**
	 * 导入
	 * 
	 * @param request
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@RequestMapping("/imports")
	@ResponseBody
	public Map<String, Object> imports(HttpServletRequest request) throws Exception {
		// The resolver is built from the servlet context only to test whether the request is
		// multipart before the cast on the next lines.
		CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver(
				request.getSession().getServletContext());
		// When the request is not multipart, or contains no files, this empty map is what the
		// client receives.
		Map<String, Object> fileMode = new HashMap<>();
		if (multipartResolver.isMultipart(request)) {
			MultipartHttpServletRequest multiRequest = (MultipartHttpServletRequest) request;
			Iterator<String> files = multiRequest.getFileNames();
			// Each uploaded file is imported in turn, and each successful save replaces fileMode,
			// so the response reflects the last file saved.
			while (files.hasNext()) {
				MultipartFile file = multiRequest.getFile(files.next());
				if (file != null) {
					GZIPInputStream gis = null;
					ObjectInputStream ois = null;
					InputStream is = file.getInputStream();
					try {
						gis = new GZIPInputStream(is);
						// Overriding resolveClass checks every class descriptor in the stream,
						// including nested ones, before it is loaded, and aborts the read with
						// InvalidClassException when isImportDataClass rejects the name.
						ois = new ObjectInputStream(gis) {
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc)
									throws IOException, ClassNotFoundException {
								if (!isImportDataClass(desc.getName())) {
									throw new InvalidClassException(desc.getName(), "不支持的导入数据类型");
								}
								return super.resolveClass(desc);
							}
						};
						// A stream holding a serialized null ends the request with a null
						// response.
						Object objects = ois.readObject();
						if (objects == null)
							return null;
						Map<String, Object> dataList = (Map<String, Object>) objects;

						// An empty map skips the service call, leaving fileMode unchanged.
						if (CollectionUtils.isNotEmpty(dataList)) {
							try {
								// A save failure is only logged and reported as a fail entry,
								// whereas read and format errors reach the outer catch and are
								// rethrown.
								fileMode = this.appModuleService.saveImports(dataList);
							} catch (Exception e) {
								fileMode.put("fail", "导入异常！");
								LoggerUtil.error(this.getClass(), "导入异常：" + e.getMessage(), e);
							}
						}
					} catch (Exception e) {
						LoggerUtil.error(this.getClass(), "导入异常：" + e.getMessage(), e);
						throw new DynamicQueryException(e);
					} finally {
						if (is != null) {
							is.close();
						}
						if (ois != null) {
							ois.close();
						}
						if (gis != null) {
							gis.close();
						}
					}
				}
			}
		}
		return fileMode;
	}

	/**
	 * 判断导入文件中的类是否为导出数据所使用的基础类型
	 * 
	 * @param name
	 * @return
	 */
	private static boolean isImportDataClass(String name) {
		// Accepts JVM class names for arrays too. For example, "[Ljava.lang.String;" loses its
		// leading "[", then its L and ";", leaving "java.lang.String", which passes.
		String type = name;
		while (type.startsWith("[")) {
			type = type.substring(1);
		}
		// After the "[" prefixes are stripped, a one-character name is a primitive type code, as
		// in "[I" for int[], and is accepted.
		if (type.length() == 1) {
			return true;
		}
		if (type.startsWith("L") && type.endsWith(";")) {
			type = type.substring(1, type.length() - 1);
		}
		// Only classes in these JDK packages are allowed, so an import can hold only standard
		// maps, lists, strings, numbers and date/time values.
		return type.startsWith("java.lang.") || type.startsWith("java.util.") || type.startsWith("java.math.")
				|| type.startsWith("java.sql.") || type.startsWith("java.time.");
	}
}
