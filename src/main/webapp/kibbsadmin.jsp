<%@ page contentType="text/html; charset=UTF-8" %>
<%-- the admin console --%>
<html><head><meta charset="UTF-8"><title>KiBbs admin</title></head><body>
<h1>KiBbs admin</h1>
<p><a href="KiBbsAdminConsoleServlet?function=22">backup</a></p>
<form method="post" action="KiBbsServlet?function=20" enctype="multipart/form-data">
restore <input type="file" name="file"> <input type="submit" value="restore"></form>
<form method="post" action="KiBbsAdminConsoleServlet?function=23">
delete id <input name="id"> <input type="submit" value="delete"></form>
<p><a href="KiBbsServlet">KiBbs</a></p>
</body></html>
