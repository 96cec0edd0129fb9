/*
 * Runs Bean Validation on an object for the given groups, or the default group when none are
 * given, and throws EMException with code 400 if any constraint fails.
 */
package com.zalmevel.emobile.core.util;

import com.zalmevel.emobile.core.exception.EMException;

import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * 参数校验，不通过时抛出 EMException
 */
public class ValidatorUtils {

	private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

	public static void validateEntity(Object object, Class<?>... groups) {
		Set<ConstraintViolation<Object>> violations = VALIDATOR.validate(object, groups);
		if (!violations.isEmpty()) {
			// Messages are sorted before they are joined, so the same set of violations always
			// gives the same text.
			throw new EMException(400, violations.stream().map(ConstraintViolation::getMessage).sorted().collect(Collectors.joining(",")));
		}
	}
}
