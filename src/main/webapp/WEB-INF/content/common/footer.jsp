<%-- Shared layout, part 2: closes what header.jsp opened. --%>
</div>
<div id="footer">fixx issue tracker</div>
</body>
</html>
