/*
 * Rewrites string property values in every registered Spring bean definition before any bean is
 * created. A value starting with "AppAttribute:" becomes the named attribute of the app
 * definition, and one starting with "SecurityConfig:" becomes a platform config item. Spring calls
 * postProcessBeanDefinitionRegistry, which delegates to resolve, and the TypedStringValue is
 * changed in place so later instantiation sees the resolved text. A reference that cannot be
 * resolved logs an error and ends the JVM with status 2.
 */
package com.branevan.sdk.platform.comm;

import com.branevan.sdk.platform.PlatformContext;
import com.branevan.sdk.platform.app.AppAttribute;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;

/**
 * 对Spring 的 Bean的定义中的动态属性进行替换
 * 
 * 属性值为"AppAttribute:属性名"时,替换为应用定义中该属性的值;
 * 属性值为"SecurityConfig:配置项"时,替换为平台配置中该配置项的值。
 * 找不到对应的属性或配置项时,记录错误并退出虚拟机。
 * Declared as a bean in the app's Spring context, it resolves the definitions before any bean is made.
 */

public class SpringBeanAppAttributeResolver implements BeanDefinitionRegistryPostProcessor {
    private static Logger logger = LoggerFactory
            .getLogger(SpringBeanAppAttributeResolver.class);

    public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) {
        resolve(registry);
    }

    /**
     * Nothing is done here because all rewriting already happens at the registry stage, before
     * this hook runs.
     */
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
    }

    public void resolve(BeanDefinitionRegistry register) {


        String[] beanNames = register.getBeanDefinitionNames();
        for (String name : beanNames) {
            if (name == null) {
                continue;
            }
            BeanDefinition bd = register.getBeanDefinition(name);
            if (bd == null) {
                continue;
            }
            MutablePropertyValues mpv = bd.getPropertyValues();

            List<PropertyValue> list = mpv.getPropertyValueList();
            if (list == null) {
                continue;
            }
            for (PropertyValue pv : list) {
                // Only plain string values are handled, so bean references, lists, maps and other
                // value holders are skipped, and expressions nested inside collections stay
                // unresolved.
                if (pv == null || pv.getName() == null || pv.getValue() == null
                        || pv.getValue() instanceof TypedStringValue == false) {
                    continue;
                }
                TypedStringValue strPv = (TypedStringValue) pv.getValue();
                // Prefix matching ignores surrounding whitespace, so " AppAttribute: dbUrl "
                // yields the attribute name "dbUrl".
                if (strPv.getValue().trim().startsWith("AppAttribute:")) {
                    String appAttrName = strPv.getValue().trim()
                            .substring("AppAttribute:".length()).trim();

                    AppAttribute att = PlatformContext.getAppDefination()
                            .getAttribute(appAttrName);
                    if (att == null) {
                        logger.error("Bean({})属性[{}][{}]->应用属性[{}]解析错误,应用不存在该属性!,退出虚拟机!"//
                                , name, pv.getName(), strPv.getValue().trim(), appAttrName);
                        // Exit status 2 stops the whole JVM during context startup, so one bad
                        // reference prevents the application from starting.
                        System.exit(2);
                        continue;
                    }
                    // 替换前的原始属性表达式,用于日志
                    String attrExpression = strPv.getValue().trim();
                    // The definition Spring later instantiates carries this resolved text in place
                    // of the expression.
                    strPv.setValue(att.getValue());
                    // Secret attributes appear in the log only as a mask, while other attributes
                    // log both their value and their description.
                    if (att.isSecret()) {
                        logger.info("Bean({})属性[{}]=[{}]->应用属性[{}]=[******]解析成功,!", name, pv.getName(),
                                attrExpression, appAttrName);
                    } else {
                        logger.info("Bean({})属性[{}]=[{}]->应用属性[{}]=[{}]({})解析成功,!", name,//
                                pv.getName(), attrExpression, appAttrName,//
                                att.getValue(),//
                                att.getDescription());
                    }
                } else if (strPv.getValue().trim()
                        .startsWith("SecurityConfig:")) {
                    String configItem = strPv.getValue().trim()
                            .substring("SecurityConfig:".length()).trim();

                    // Only a null return counts as a missing item, so any non-null value, even an
                    // empty one, is substituted.
                    String configValue = PlatformContext
                            .getConfigItem(configItem);

                    if (configValue == null) {
                        logger.error("Bean({})属性[{}][{}]->应用属性[{}/SecurityConfig.{}]解析错误,应用配置不存在该属性!,退出虚拟机!"//
                                , name, pv.getName(), strPv.getValue().trim(),
                                configItem, configItem);
                        System.exit(2);
                        continue;
                    }
                    // The log line is written before setValue so it still shows the original
                    // expression, and the config value itself is never logged.
                    logger.info("Bean({})属性[{}]=[{}]->应用属性[{}]解析成功,!", name,//
                            pv.getName(), strPv.getValue().trim(), configItem);
                    strPv.setValue(configValue);
                }


            }

        }
    }



}
