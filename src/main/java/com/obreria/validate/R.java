package com.obreria.validate;

public final class R {
}
