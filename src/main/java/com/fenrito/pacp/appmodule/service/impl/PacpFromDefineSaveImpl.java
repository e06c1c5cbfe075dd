/*
 * Supplies empty bodies for all four business hooks, so form saves get only the data-monitoring
 * behaviour inherited from the abstract base.
 */
package com.fenrito.pacp.appmodule.service.impl;

import java.util.Map;

public class PacpFromDefineSaveImpl extends AbstractPacpFormDefineSaveImpl {

	@Override
	public void insertAfterBusiness(Map<String,Object> param) {
	}

	@Override
	public void insertBeforBusiness(Map<String,Object> param) {
	}

	@Override
	public void updateAfterBusiness(Map<String,Object> param) {
	}

	@Override
	public void updateBeforBusiness(Map<String,Object> param) {
	}

}
