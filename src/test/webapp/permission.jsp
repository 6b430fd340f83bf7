<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="b" uri="urn:branevan-sdk" %>
<b:resource id="R_VIEW">[view]</b:resource>
<b:resource id="R_EDIT">[edit]</b:resource>
<b:resourceBox id="R_VIEW">[box1 <b:resource id="R_DATA">data</b:resource>]</b:resourceBox>
<b:resourceBox id="R_VIEW">[box2 <b:resource id="R_EDIT">edit</b:resource>]</b:resourceBox>
<b:resourceBox id="R_EDIT">[box3 <b:resource id="R_VIEW">view</b:resource>]</b:resourceBox>
<b:resourceBox>[box4 <b:expressionConditionResource expression="${1 < 2}">expr</b:expressionConditionResource>]</b:resourceBox>
<b:expressionConditionResource expression="${1 > 2}">[expr-false]</b:expressionConditionResource>
<b:customConditionResource conditionClass="com.branevan.demo.TagsTest$Option" option="yes">[custom-yes]</b:customConditionResource>
<b:customConditionResource conditionClass="com.branevan.demo.TagsTest$Option" option="no">[custom-no]</b:customConditionResource>
