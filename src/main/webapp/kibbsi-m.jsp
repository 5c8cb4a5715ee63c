<%@ page contentType="text/html; charset=UTF-8" import="TelsaRix.KiBbs.Item,TelsaRix.KiBbs.Thread" %>
<%-- one post --%>
<% Item it = (Item)request.getAttribute("item"); %>
<html><%@ include file="head.jspf" %><body>
<%@ include file="item.jspf" %>
<a href="KiBbsServlet">KiBbs</a>
</body></html>
