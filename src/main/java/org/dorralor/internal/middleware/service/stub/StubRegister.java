package org.dorralor.internal.middleware.service.stub;

import org.dorralor.api.middleware.service.Register;

/**
 * Stub implement of {@link Register}.
 */

public class StubRegister implements Register {}
