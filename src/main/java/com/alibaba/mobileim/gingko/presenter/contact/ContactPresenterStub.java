/*
 * Empty class with no fields or methods and no behavior.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

public class ContactPresenterStub{

}
