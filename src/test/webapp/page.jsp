<%@ page contentType="text/html; charset=UTF-8" import="java.util.HashMap,org.apache.tiles.*,org.springframework.validation.MapBindingResult" %>
<%@ taglib prefix="b" uri="urn:branevan-sdk" %>
<%
	// what a Spring MVC controller and a Tiles layout leave in the request
	MapBindingResult user = new MapBindingResult(new HashMap<String, Object>(), "user");
	user.rejectValue("name", "required");
	request.setAttribute("org.springframework.validation.BindingResult.user", user);
	BasicAttributeContext layout = new BasicAttributeContext();
	layout.putAttribute("menu", new Attribute("orders"));
	ArrayStack<AttributeContext> tiles = new ArrayStack<AttributeContext>();
	tiles.push(layout);
	request.setAttribute("org.apache.tiles.AttributeContext.STACK", tiles);
%>
<b:ifFieldHasError model="user" attrName="name">[name-error]</b:ifFieldHasError>
<b:ifFieldHasError model="user" attrName="mail">[mail-error]</b:ifFieldHasError>
<b:ifTilesHasAttribute attrName="menu" attrValue="orders">[menu-orders]</b:ifTilesHasAttribute>
<b:ifTilesHasAttribute attrName="menu" attrValue="home">[menu-home]</b:ifTilesHasAttribute>
<b:pageBar pageSize="10" totalRecord="${param.total}" currentPage="3" func="go"/>
<b:jsCssLib libType="js"><b:jsCssLibItem path="js/a.js"/><b:jsCssLibItem path="js/b.js"/></b:jsCssLib>
