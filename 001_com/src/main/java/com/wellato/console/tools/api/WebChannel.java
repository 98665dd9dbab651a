package com.wellato.console.tools.api;

/**
 * WebChannel will hold the information of type of web clients.
 * e.g. web_phone, web_tablet or responsive clients
 *
 **/
public enum WebChannel {
    
    web_phone,  // Web phone clients
    web_tablet, // Web tablet clients
    responsive_web; // Responsive clients
}
