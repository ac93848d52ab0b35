package com.dorrira.tests.tbcukesupport;

import org.openqa.selenium.By;

/**
 * Names an element of a page; page classes typically implement it with an enum.
 */
public interface ByAccessor {

    By getIdentifier();
}
