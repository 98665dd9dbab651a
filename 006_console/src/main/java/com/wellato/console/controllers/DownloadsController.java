/*
 * Spring MVC controller with two URLs that accept GET or POST. One puts the DownloadsHandler's
 * dependency JAR list into the model as "dependencyJars" and renders the "downloads" view. The
 * other hands the JAR named by the request's "jarName" parameter to the handler, which writes it
 * to the response.
 */
package com.wellato.console.controllers;

import com.wellato.console.admin.ui.bean.JarData;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class DownloadsController {

    @Autowired
    private DownloadsHandler downloadHandler;

    @RequestMapping(value = "/download/downloads.html", method = { RequestMethod.GET, RequestMethod.POST })
    public String getDownloadsView(HttpServletRequest request,
            ModelMap model) throws IOException {
        List<JarData> dependencyJars = downloadHandler.getDependencyJars(request);
        model.addAttribute("dependencyJars", dependencyJars);
        return "downloads";
    }

    @RequestMapping(value = "/download/downloadjar.html", method = { RequestMethod.GET, RequestMethod.POST })
    public void performDownload(HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        // jarName is passed as received and is null when the parameter is absent.
        downloadHandler.doDownload(request, response, request.getParameter("jarName"));
    }

}
