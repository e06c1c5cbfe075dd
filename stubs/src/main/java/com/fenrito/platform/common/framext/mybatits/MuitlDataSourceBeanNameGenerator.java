// Stand-in for the maker's platform: names a @MuitlDataSource mapper "<interface name>/jdbc/default", the name it is looked up by.
package com.fenrito.platform.common.framext.mybatits;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;

import com.fenrito.platform.common.annotation.MuitlDataSource;

public class MuitlDataSourceBeanNameGenerator extends AnnotationBeanNameGenerator {

	@Override
	public String generateBeanName(BeanDefinition definition, BeanDefinitionRegistry registry) {
		if (definition instanceof AnnotatedBeanDefinition
				&& ((AnnotatedBeanDefinition) definition).getMetadata().hasAnnotation(MuitlDataSource.class.getName())) {
			return definition.getBeanClassName() + "/jdbc/default";
		}
		return super.generateBeanName(definition, registry);
	}
}
