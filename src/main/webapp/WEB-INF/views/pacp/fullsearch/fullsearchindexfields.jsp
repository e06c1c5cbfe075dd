<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html><head><meta charset="UTF-8"><title>全文检索索引字段</title></head>
<body><h1>全文检索索引字段</h1><%@ include file="/WEB-INF/views/common/values.jspf" %></body></html>
