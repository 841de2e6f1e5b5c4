# Stand-in for the app's backend server: vehicle checklists, vehicle photos, checklist sign-off and staff fitness checks.
import json

from frame import action, ok, err, DB, now, store_file, find, today


def stamp():
    return now().strftime('%Y-%m-%d %H:%M:%S')


def person_name(emp_id):
    """Display name of an employee or a user (supervisor), '-' when unknown or empty."""
    p = find(DB['employees'], emp_id=emp_id) or find(DB['users'], emp_id=emp_id) if emp_id else None
    return (p['first_name'] + ' ' + p['last_name']) if p else '-'


def site_vehicles(site_seq):
    return [v for v in DB['vehicles'] if v['school_seq'] == site_seq]


# ---- vehicle checklist -------------------------------------------------------------------------

def vehicle_checklist(vehicle_seq, date):
    return find(DB['vehicle_checklists'], vehicle_seq=vehicle_seq, check_date=date)


def answer_rows(record, with_text):
    rows = []
    for q in DB['checklist_questions']:
        a = (record or {}).get('answers', {}).get(q['question_seq'])
        if a is None:
            continue
        row = {'question_seq': q['question_seq'], 'response': a['response'], 'comments': a['comments'],
               'action_resp': a['action_resp'], 'spare_part_resp': a['spare_part_resp']}
        if with_text:
            row['question_text'] = q['question_text']
        rows.append(row)
    return rows


def submit_status(record):
    if record is None or not record['answers']:
        return 'NOT_CHECKED'
    if record['submitted'] == 'yes':
        return 'SUBMITTED'
    return 'CHECKED' if len(record['answers']) >= len(DB['checklist_questions']) else 'PART_CHECKED'


@action('GET_VEH_CHECKLIST_STATUS')
def get_veh_checklist_status(req):
    vehicles = site_vehicles(req.f.get('site_seq', '').strip())
    if not vehicles:
        return err('NO_DATA_FOUND')
    rows = []
    for v in vehicles:
        record = vehicle_checklist(v['vehicle_seq'], today())
        rows.append({'vehicle_seq': v['vehicle_seq'], 'registration_number': v['registration_number'],
                     'submit_status': submit_status(record),
                     'last_update': record['last_update'] if record else '-',
                     'driver_id': v['driver_id'] or '-', 'driver_name': person_name(v['driver_id']),
                     'lcc_id': v['lcc_id'] or '-', 'lcc_name': person_name(v['lcc_id'])})
    return ok(rows)


@action('GET_VEH_CHECKLIST')
def get_veh_checklist(req):
    rows = answer_rows(vehicle_checklist(req.f.get('vehicle_seq', '').strip(), today()), False)
    return ok(rows) if rows else err('NO_DATA_FOUND')


@action('GET_VECHICLE_CHECKLIST')
def get_vechicle_checklist(req):
    record = vehicle_checklist(req.f.get('vehicle_seq', '').strip(), req.f.get('check_date', '').strip())
    return ok(answer_rows(record, True))


@action('SAVE_CHECKLIST_RESPONSE')
def save_checklist_response(req):
    try:
        data = json.loads(req.f.get('json_data', ''))
        vehicle_seq = str(data['vehicle_seq'])
        entries = data['checklist']
    except (ValueError, KeyError, TypeError):
        return err('MISSING_INPUT')
    if find(DB['vehicles'], vehicle_seq=vehicle_seq) is None:
        return err('INVALID_VEHICLE')
    known = set(q['question_seq'] for q in DB['checklist_questions'])
    record = vehicle_checklist(vehicle_seq, today())
    if record is None:
        record = {'vehicle_seq': vehicle_seq, 'check_date': today(), 'answers': {}, 'submitted': 'no',
                  'saved_by': '', 'submitted_by': '', 'last_update': '-'}
        DB['vehicle_checklists'].append(record)
    elif record['submitted'] == 'yes':
        return err('CHECKLIST_SUBMITTED')
    for e in entries:
        seq, value = str(e.get('question_seq', '')), e.get('response_value', '')
        if seq not in known:
            continue
        if value in ('yes', 'no'):
            record['answers'][seq] = {'response': value, 'comments': e.get('response_comments', '') if value == 'no' else '',
                                      'action_resp': e.get('response_action', ''), 'spare_part_resp': e.get('response_spare', '')}
        else:
            record['answers'].pop(seq, None)
    record['saved_by'] = str(data.get('emp_id', ''))
    record['last_update'] = stamp()
    return ok()


@action('SUBMIT_CHECKLIST')
def submit_checklist(req):
    record = vehicle_checklist(req.f.get('vehicle_seq', '').strip(), today())
    if record is None or not record['answers']:
        return err('NO_CHECKLIST_SAVED')
    record['submitted'] = 'yes'
    record['submitted_by'] = req.f.get('emp_id', '')
    record['last_update'] = stamp()
    return ok()


# ---- sign-off ----------------------------------------------------------------------------------

@action('GET_SCHOOLS_FOR_EMP')
def get_schools_for_emp(req):
    user = find(DB['users'], emp_id=req.f.get('emp_id', '').strip())
    sites = [find(DB['sites'], school_seq=seq) for seq in (user or {}).get('sites', [])]
    rows = [{'school_seq': s['school_seq'], 'school_id': s['site_id'], 'school_name': s['school_name'],
             'site_type': s['site_type']} for s in sites if s]
    return ok(rows) if rows else err('NO_DATA_FOUND')


@action('GET_CHECKLIST_AUDIT')
def get_checklist_audit(req):
    date = req.f.get('check_date', '').strip()
    rows = []
    for v in site_vehicles(req.f.get('school_seq', '').strip()):
        record = vehicle_checklist(v['vehicle_seq'], date)
        audit = find(DB['checklist_audits'], vehicle_seq=v['vehicle_seq'], response_date=date)
        rows.append({'vehicle_seq': v['vehicle_seq'], 'registration_number': v['registration_number'],
                     'status': 'checked' if record and record['submitted'] == 'yes' else 'notchecked',
                     'driver_name': person_name(v['driver_id']), 'care_name': person_name(v['lcc_id']),
                     'sign_off_date': audit['sign_off_date'] if audit else '-',
                     'sign_off_remarks': audit['sign_off_remarks'] if audit else '-',
                     'sign_off_name': person_name(audit['sign_off_by']) if audit else '-',
                     'sign_off_id': audit['sign_off_by'] if audit else '-'})
    return ok(rows)


@action('SAVE_CHECKLIST_AUDIT')
def save_checklist_audit(req):
    f = req.f
    vehicle_seq, date, remark = f.get('vehicle_seq', ''), f.get('response_date', ''), f.get('sign_off_remarks', '').strip()
    if not remark or not f.get('sign_off_by') or not f.get('sign_off_date'):
        return err('MISSING_INPUT')
    record = vehicle_checklist(vehicle_seq, date)
    if record is None or record['submitted'] != 'yes':
        return err('NO_CHECKLIST_SUBMITTED')
    audit = find(DB['checklist_audits'], vehicle_seq=vehicle_seq, response_date=date)
    if audit is None:
        audit = {'vehicle_seq': vehicle_seq, 'response_date': date}
        DB['checklist_audits'].append(audit)
    audit.update({'sign_off_date': f['sign_off_date'], 'sign_off_remarks': remark, 'sign_off_by': f['sign_off_by']})
    return ok()


# ---- vehicle photos ----------------------------------------------------------------------------

@action('GET_VEHICLE_PHOTO_TYPES')
def get_vehicle_photo_types(req):
    return ok([{'type': t['type'], 'caption': t['caption']} for t in DB['vehicle_photo_types']])


@action('GET_VEHICLE_PHOTO_STATUS')
def get_vehicle_photo_status(req):
    vehicle_seq = req.f.get('vehicle_seq', '').strip()
    if find(DB['vehicles'], vehicle_seq=vehicle_seq) is None:
        return err('INVALID_VEHICLE')
    rows = []
    for t in DB['vehicle_photo_types']:   # in the order of the types: the app indexes taps by position
        photo = find(DB['vehicle_photos'], vehicle_seq=vehicle_seq, type=t['type'], photo_date=today())
        rows.append({'type': t['type'], 'submit': 'yes' if photo else 'no', 'file': photo['file'] if photo else ''})
    return ok(rows)


@action('UPLOAD_VEHICLE_PHOTO')
def upload_vehicle_photo(req):
    vehicle_seq, kind, upload = req.f.get('vehicle_seq', ''), req.f.get('type', ''), req.files.get('INPUT_FILE')
    if find(DB['vehicles'], vehicle_seq=vehicle_seq) is None or find(DB['vehicle_photo_types'], type=kind) is None:
        return err('INVALID_INPUT')
    if upload is None or not upload[1]:
        return err('MISSING_INPUT')
    photo = find(DB['vehicle_photos'], vehicle_seq=vehicle_seq, type=kind, photo_date=today())
    if photo is None:
        photo = {'vehicle_seq': vehicle_seq, 'type': kind, 'photo_date': today()}
        DB['vehicle_photos'].append(photo)
    photo.update({'file': store_file(upload[0], upload[1]), 'reported_by': req.f.get('reported_by', ''),
                  'uploaded_at': stamp()})
    return ok()


# ---- staff fitness checks ----------------------------------------------------------------------

def emp_responses(emp_id, date, question_seq=None):
    return [r for r in DB['emp_checklist_responses'] if r['reported_for'] == emp_id and r['check_date'] == date
            and (question_seq is None or r['question_seq'] == question_seq)]


def latest(responses, question_seq):
    rows = [r for r in responses if r['question_seq'] == question_seq]
    return rows[-1] if rows else None


def check_status(emp_id, date):
    responses = emp_responses(emp_id, date)
    for q in DB['emp_checklist_questions']:
        last = latest(responses, q['question_seq'])
        if q['question_type'] == 'ALCOMETER' and last and last['response'] == 'no':
            return 'drunk'
    answered = all(latest(responses, q['question_seq']) for q in DB['emp_checklist_questions'])
    return 'yes' if answered else 'no'


@action('GET_EMPS_CHECKLIST')
def get_emps_checklist(req):
    date = req.f.get('check_date', '').strip()
    if not date:
        return err('MISSING_INPUT')
    sites = req.user['sites'] if req.user else [s['school_seq'] for s in DB['sites']]
    rows = []
    for e in DB['employees']:
        if e['school_seq'] not in sites:
            continue
        vehicle = next((v for v in DB['vehicles'] if e['emp_id'] in (v['driver_id'], v['lcc_id'])), None)
        rows.append({'school_seq': e['school_seq'], 'employee_id': e['emp_id'], 'staff_role': e['designation'],
                     'employee_name': e['first_name'] + ' ' + e['last_name'],
                     'registration_number': vehicle['registration_number'] if vehicle else '',
                     'check_status': check_status(e['emp_id'], date), 'employee_id_org': e['employee_id_org']})
    return ok(rows)


@action('GET_CHECKLIST_FOR_EMP')
def get_checklist_for_emp(req):
    emp_id, date = req.f.get('emp_id', '').strip(), req.f.get('check_date', '').strip()
    if find(DB['employees'], emp_id=emp_id) is None:
        return err('INVALID_EMPLOYEE')
    responses = emp_responses(emp_id, date)
    rows = []
    for q in DB['emp_checklist_questions']:
        last = latest(responses, q['question_seq'])
        rows.append({'question_seq': q['question_seq'], 'question_text': q['question_text'],
                     'question_type': q['question_type'], 'status': last['response'] if last else '',
                     'last_checked': last['response_date'] if last else ''})
    return ok(rows)


@action('GET_EMP_SUBMISSIONS_DAY')
def get_emp_submissions_day(req):
    rows = emp_responses(req.f.get('emp_id', '').strip(), req.f.get('check_date', '').strip(),
                         req.f.get('question_seq', '').strip())
    return ok([{'response_seq': r['response_seq'], 'response': r['response'], 'check_time': r['response_date'][11:],
                'comments': r['comments'], 'checked_by': person_name(r['reported_by'])} for r in rows])


@action('GET_CHECKLIST_ITEM_EMP')
def get_checklist_item_emp(req):
    r = find(DB['emp_checklist_responses'], response_seq=req.f.get('response_seq', '').strip(),
             reported_for=req.f.get('emp_id', '').strip())
    if r is None:
        return err('NO_DATA_FOUND')
    return ok([{'response': r['response'], 'response_date': r['response_date'], 'comments': r['comments'],
                'image_path': r['image_path'], 'report_path': r['report_path']}])


def add_emp_response(f, image_path):
    if find(DB['employees'], emp_id=f.get('reported_for', '')) is None \
            or find(DB['emp_checklist_questions'], question_seq=f.get('question_seq', '')) is None \
            or f.get('response') not in ('yes', 'no'):
        return None
    seq = str(max([int(r['response_seq']) for r in DB['emp_checklist_responses']] + [9000]) + 1)
    DB['emp_checklist_responses'].append({
        'response_seq': seq, 'reported_for': f['reported_for'], 'question_seq': f['question_seq'],
        'check_date': today(), 'response_date': stamp(), 'response': f['response'], 'comments': f.get('comments', ''),
        'reported_by': f.get('reported_by', ''), 'image_path': image_path, 'report_path': ''})
    return seq


@action('SUBMIT_RESPONSE_NO_IMAGE')
def submit_response_no_image(req):
    seq = add_emp_response(req.f, '')
    return ok({'response_seq': seq}) if seq else err('INVALID_INPUT')


@action('SUBMIT_RESPONSE_WITH_IMAGE')
def submit_response_with_image(req):
    upload = req.files.get('INPUT_FILE')
    if upload is None or not upload[1]:
        return err('MISSING_INPUT')
    seq = add_emp_response(req.f, store_file(upload[0], upload[1]))
    return ok({'response_seq': seq}) if seq else err('INVALID_INPUT')


@action('UPDATE_RESPONSE_IMAGE')
def update_response_image(req):
    r = find(DB['emp_checklist_responses'], response_seq=req.f.get('response_seq', '').strip())
    upload = req.files.get('INPUT_FILE')
    if r is None or upload is None or not upload[1]:
        return err('MISSING_INPUT')
    r['image_path' if req.f.get('img_typ') == 'IMAGE' else 'report_path'] = store_file(upload[0], upload[1])
    return ok({'response_seq': r['response_seq']})
