// Stand-in for the Helpshift SDK (not served): the SDK's services the conversation screen asks for: the
// locale and the app's delegate, if one is registered.
package com.helpshift.util;

import com.helpshift.delegate.SupportDelegate;

import java.io.File;
import java.util.Locale;

public class ServiceLocator {
    private static final ServiceLocator INSTANCE = new ServiceLocator();
    private final LocaleProvider localeProvider = new LocaleProvider();
    private final DelegateHandler delegateHandler = new DelegateHandler();

    public static ServiceLocator getInstance() {
        return INSTANCE;
    }

    public LocaleProvider getLocaleProvider() {
        return localeProvider;
    }

    public DelegateHandler getDelegateHandler() {
        return delegateHandler;
    }

    public static class LocaleProvider {
        public Locale getLocale() {
            return Locale.getDefault();
        }
    }

    public static class DelegateHandler {
        private SupportDelegate delegate;

        public void setDelegate(SupportDelegate delegate) {
            this.delegate = delegate;
        }

        public SupportDelegate getDelegate() {
            return delegate;
        }

        public boolean isDelegateRegistered() {
            return delegate != null;
        }

        public void displayAttachmentFile(File file) {
            delegate.displayAttachmentFile(file);
        }
    }
}
