/*
 * Registered default form-save hook. Every business hook does nothing and returns 0, so saving or
 * deleting a form record only triggers the index refresh inherited from
 * AbstractPacpFormDataSaveImpl.
 */
package com.fenrito.pacp.fullsearch.service.impl;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component("DefaultPacpFormDataSaveImpl")
public class DefaultPacpFormDataSaveImpl extends AbstractPacpFormDataSaveImpl {

	@Override
	public int insertAfterBusiness(Map<String, Object> param){
		return 0;
	}

	@Override
	public int insertBeforBusiness(Map<String, Object> param){
		return 0;
	}

	@Override
	public int updateAfterBusiness(Map<String, Object> param){
		return 0;		
	}

	@Override
	public int updateBeforBusiness(Map<String, Object> param) {
		return 0;
	}

	@Override
	public int deleteBeforBusiness(Map<String, Object> param) {
		return 0;
	}

	@Override
	public int deletetAfterBusiness(Map<String, Object> param) {
		return 0;
	}

}
