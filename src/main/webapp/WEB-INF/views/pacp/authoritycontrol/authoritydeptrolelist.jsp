<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>部门角色权限列表</title></head>
<body><h1>部门角色权限列表</h1><%@ include file="/WEB-INF/views/common/values.jspf" %></body></html>
