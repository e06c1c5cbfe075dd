<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>新建动态表单</title></head>
<body><h1>新建动态表单</h1><%@ include file="/WEB-INF/views/common/values.jspf" %></body></html>
