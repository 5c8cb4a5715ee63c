<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,TelsaRix.KiBbs.KiBbs,TelsaRix.KiBbs.Item,TelsaRix.KiBbs.Thread" %>
<%-- one thread --%>
<% KiBbs bbs = (KiBbs)request.getAttribute("bbs");
   Thread t = (Thread)request.getAttribute("thread"); %>
<html><%@ include file="head.jspf" %><body>
<%@ include file="thread.jspf" %>
<a href="KiBbsServlet">KiBbs</a>
</body></html>
