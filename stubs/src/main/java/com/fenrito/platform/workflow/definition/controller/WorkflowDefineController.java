// Stand-in for the maker's platform: the workflow designer's controller; its pages are the subclass's.
package com.fenrito.platform.workflow.definition.controller;

import com.fenrito.platform.common.base.BaseController;

public class WorkflowDefineController extends BaseController {
}
