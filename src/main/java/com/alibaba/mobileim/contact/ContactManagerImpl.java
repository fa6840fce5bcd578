/*
 * Supplies the stored state ContactManager leaves open: one resolver, one provider and one intent
 * factory. Each is null until its setter runs, and each is returned by both getters of its pair.
 * Everything else stays abstract, with getContactCache and refreshContacts added for concrete
 * subclasses.
 */
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache;

import java.util.List;

public abstract class ContactManagerImpl extends ContactManager {

    private ContactResolver resolver;

    public abstract ContactCache getContactCache();

    public abstract void refreshContacts(List<String> contactIds, CallbackListener listener);

    @Override
    public ContactResolver getContactResolver() {
        return resolver;
    }

    @Override
    public ContactResolver getResolver() {
        return resolver;
    }

    @Override
    public void setContactResolver(ContactResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Declared mid-class but ordinary instance state, replaced wholesale by setContactProvider.
     */
    private ContactProvider provider;

    @Override
    public ContactProvider getContactProvider() {
        return provider;
    }

    @Override
    public ContactProvider getProvider() {
        return provider;
    }

    @Override
    public void setContactProvider(ContactProvider provider) {
        this.provider = provider;
    }

    private IntentFactory intentFactory;

    @Override
    public IntentFactory getIntentFactory() {
        return intentFactory;
    }

    @Override
    public void setIntentFactory(IntentFactory intentFactory) {
        this.intentFactory = intentFactory;
    }

    /**
     * Redeclared abstract here, so each concrete subclass must still supply it.
     */
    @Override
    public abstract void saveEntities(List<ContactEntity> contacts, CallbackListener listener);

}
