package com.adobe.dpspub.engage.android.logging;

import com.adobe.dpspub.engage.android.logging.LoggingService.ClientEvent;
import com.adobe.dpspub.engage.android.logging.LoggingService.ClientEventErrorType;
import com.adobe.dpspub.engage.android.logging.LoggingService.ClientEventPayload;
import com.adobe.dpspub.engage.android.logging.LoggingService.ClientEventUnderlyingReason;

/**
 * Gathers the arguments for LoggingService.logClientEvent. Every setter returns this for chaining,
 * and nothing is sent until send is called.
 */
public class LoggingServiceParameterBuilder{
    /**
     * Only _externalErrorCode takes the "" initializer. The other strings in this declaration
     * start as null.
     */
    private String _issueId, _integratorId, _articleId, _responseSizeExpected, _responseSizeActual, _externalErrorCode = "";
    private ClientEvent _event;
    private ClientEventErrorType _errorType;
    private ClientEventUnderlyingReason _reason;
    private LoggingService.ClientEventPayload _payload;
    private LoggingService _service;

    public LoggingServiceParameterBuilder(LoggingService service){
        _service = service;
        _integratorId = null;
        _articleId = null;
        _responseSizeExpected = null;
        _responseSizeActual = null;
    }

    /**
     *  Sets the optional issue id parameter.
     * @param issueId The issueId parameter.
     * @return The LoggingServiceParameterBuilder.
     */
    public LoggingServiceParameterBuilder setIssueId(String issueId){
        _issueId = issueId;
        return this;
    }

    /**
     *  Sets the optional client event type parameter.
     * @param event The client event type parameter.
     * @return The LoggingServiceParameterBuilder.
     */
    public LoggingServiceParameterBuilder setClientEvent(ClientEvent event){
        _event = event;
        return this;
    }

    /**
     *  Sets the optional external error code parameter.
     * @param externalErrorCode The external error code parameter.
     * @return The LoggingServiceParameterBuilder.
     */
    public LoggingServiceParameterBuilder setExternalErrorCode(String externalErrorCode){
        _externalErrorCode = externalErrorCode;
        return this;
    }

    /**
     *  Sets the optional client event error parameter.
     * @param errorType the optional client event error parameter.
     * @return The LoggingServiceParameterBuilder.
     */
    public LoggingServiceParameterBuilder setClientEventErrorType(ClientEventErrorType errorType){
        _errorType = errorType;
        return this;
    }

    /**
     *  Sets the optional article id parameter.
     * @param articleId The article id parameter.
     * @return The LoggingServiceParameterBuilder.
     */
    public LoggingServiceParameterBuilder setArticleId(String articleId){
        _articleId = articleId;
        return this;
    }

    /**
     *  Sets the optional client event underlying reason parameter.
     * @param reason The client event underlying reason parameter.
     * @return The LoggingServiceParameterBuilder.
     */
    public LoggingServiceParameterBuilder setClientEventUnderlyingReason(ClientEventUnderlyingReason reason){
        _reason = reason;
        return this;
    }

    /**
     *  Sets the optional payload parameter.
     * @param payload The payload parameter.
     * @return The LoggingServiceParameterBuilder.
     */
    public LoggingServiceParameterBuilder setPayload(ClientEventPayload payload){
        _payload = payload;
        return this;
    }


    /**
     *  Sends the client event log.
     */
    public void send(){
        // Sends every collected field through the ten-argument overload. Null fields are left out
        // of the request.
        _service.logClientEvent(_issueId, _event, _externalErrorCode, _errorType, _integratorId, _articleId, _responseSizeExpected, _responseSizeActual, _reason, _payload);
    }

    /**
     *  Sends the client event log, using the following parameters.
     * @param value An optional extra value.
     */
    public void send(String value){
        // Goes through the five-argument overload. Only issue id, event, external error code and
        // error type are sent with value. Article id, underlying reason and payload are not
        // included.
        _service.logClientEvent(_issueId, _event, _externalErrorCode, _errorType, value);
    }

}
