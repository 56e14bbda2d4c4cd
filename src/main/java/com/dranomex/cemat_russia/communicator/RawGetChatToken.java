package com.dranomex.cemat_russia.communicator;

/**
 * Сущность для Ответ API - получение токена чата
 *
 */

public class RawGetChatToken extends RawApiAnswer {
    /**
     * Starts as an empty string so a response without a token never leaves this field null.
     */
    public String token = "";
}
