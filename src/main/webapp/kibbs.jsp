<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,TelsaRix.KiBbs.KiBbs,TelsaRix.KiBbs.Item,TelsaRix.KiBbs.Thread" %>
<%-- a page of threads, the one updated last first --%>
<% KiBbs bbs = (KiBbs)request.getAttribute("bbs"); %>
<html><%@ include file="head.jspf" %><body>
<h1>KiBbs</h1>
<form method="post" action="KiBbsServlet?function=10"><%@ include file="form.jspf" %></form>
<% Iterator i = ((Vector)request.getAttribute("threads")).iterator();
   while (i.hasNext()) { Thread t = (Thread)i.next(); %><%@ include file="thread.jspf" %><% } %>
<p><% int n = ((Integer)request.getAttribute("numOfPages")).intValue();
   for (int p = 0; p < n; p++) { %><a href="KiBbsServlet?page=<%= p %>"><%= p + 1 %></a> <% } %></p>
</body></html>
