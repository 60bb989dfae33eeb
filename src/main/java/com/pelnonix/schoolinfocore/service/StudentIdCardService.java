/*
 * Returns the current organization's student ID card, preferring the copy stored in preferences.
 * Without a stored card it fetches one synchronously and stores it. With a stored card it returns
 * that card and refreshes it in the background for later calls.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.StudentIdCard;
import com.pelnonix.schoolinfocore.network.ApiClient;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit2.Response;

@EBean
public class StudentIdCardService {

    @Bean
    protected ApiClient apiClient;
    @Bean
    protected FirebaseTokenService firebaseTokenService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected PreferencesManager preferencesManager;

    public StudentIdCard getStudentIdCard() {

        StudentIdCard studentIdCard = preferencesManager.getStudentIdCard(organizationManager.getCurrentOrgId());

        if(studentIdCard == null) {
            // execute() blocks the calling thread until the response arrives. A failed response or
            // any exception leaves the result null and stores nothing.
            try {
                Response<StudentIdCard> response =
                        apiClient.instance()
                                .getStudentIdCard(
                                        organizationManager.getCurrentOrgId(),
                                        firebaseTokenService.getToken())
                                .execute();

                if(response.isSuccessful()) {
                    studentIdCard =  response.body();

                    preferencesManager.setStudentIdCard(organizationManager.getCurrentOrgId(), studentIdCard);

                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        } else {
            // The stored card is returned right away; the refreshed one is only seen on a later
            // call.
            updateIdCard();
        }

        return studentIdCard;
    }

    @Background
    protected void updateIdCard() {
        try {
            Response<StudentIdCard> response =
                    apiClient.instance()
                            .getStudentIdCard(
                                    organizationManager.getCurrentOrgId(),
                                    firebaseTokenService.getToken())
                            .execute();

            if(response.isSuccessful()) {
                // Only a successful response replaces the stored card; failures keep the previous
                // one.
                preferencesManager.setStudentIdCard(organizationManager.getCurrentOrgId(), response.body());
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }
}
